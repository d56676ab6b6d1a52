/*
 * Carries one sub-question's option list back to its parent topic. It holds the option adapter,
 * the sub-item, the topic bean and the topic's index, and forwards every option tap to
 * TopicAdapter.onSubOptionSelected together with that context.
 */
package app.adapter;

import com.fenvorix.spk.model.MultiItem;
import com.fenvorix.spk.model.SelectOptionsListBean;

import java.util.List;

    public final class SubOptionListener implements SingleChoiceAdapter.OnOptionClickListener {
    public final MultiItem item;
    public final SingleChoiceAdapter optionAdapter;
    public final int position;
    public final TopicAdapter topicAdapter;
    public final SelectOptionsListBean bean;

    public SubOptionListener(TopicAdapter  topicAdapter,
                             SingleChoiceAdapter optionAdapter,
                             MultiItem item,
                             SelectOptionsListBean bean,
                             int position) {

        this.topicAdapter=topicAdapter;
        this.optionAdapter = optionAdapter;
        this.item = item;
        this.bean=bean;
        this.position=position;
    }

    /**
     * The parameter position is the tapped option's index within the sub-question, while
     * this.position is the topic's index; both are passed, as topicPosition and as option
     * position.
     */
    @Override
    public final void onOptionClick(String key, String value, int position, List beans) {

        TopicAdapter.onSubOptionSelected(topicAdapter,optionAdapter,item,bean,this.position,key,value,position,beans);
    }
}

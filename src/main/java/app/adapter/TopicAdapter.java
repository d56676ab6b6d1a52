/*
 * Renders an exam's questions from a list of SelectOptionsListBean, one item_topic row each, and
 * records the answers the user picks back into those beans. bindItem chooses the layout by topic
 * type code. sc and mc show a badge; sc, bk and other plain types get a single-choice option list;
 * mc gets a multi-choice list; qa and multi build sub-question views, and each choice sub-question
 * gets its own nested single-choice list. Stored answers in myAnswer are parsed on bind to restore
 * selections. setTopics also fills selectedBeans, the flat option list that onSubOptionChanged
 * indexes into.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.MultiItem;
import com.fenvorix.spk.model.SelectBean;
import com.fenvorix.spk.model.SelectOptionsListBean;
import com.fenvorix.spk.utils.DensityUtils;
import com.zzhoujay.richtext.CacheType;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;
import com.zzhoujay.richtext.callback.ImageFixCallback;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseRecyclerAdapter<SelectOptionsListBean, BaseViewHolder> {

    /**
     * The list passed to the constructor, kept by reference; setTopics refills this same object
     * and the change handlers replace entries with topics.set.
     */
    public List<SelectOptionsListBean> topics;
    public Context context;
    public OnImageClickListener listener;
    /**
     * Filled by setTopics with the options of each sc or mc sub-question, in topic then sub-item
     * order and appended on each call; onSubOptionChanged finds a sub-question's block here by the
     * identity of its first option.
     */
    public List<SelectBean> selectedBeans = new ArrayList<>();

    public TopicAdapter(List<SelectOptionsListBean> topics, Context context) {
        super(topics);
        this.topics = topics;
        this.context = context;

    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_topic;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View itemView) {
        return new BaseViewHolder(itemView);
    }

    /**
     * Views are looked up on every bind, and the branches below set visibility per type because a
     * recycled holder keeps whatever the previous topic set.
     */
    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        SelectOptionsListBean bean = topics.get(position);
        if (bean != null) {
            TextView topicTitle = holder.itemView.findViewById(R.id.tv_topic_title);
            TextView tvTopicType = holder.itemView.findViewById(R.id.tv_topic_type);
            LinearLayout subTitleLayout = holder.itemView.findViewById(R.id.ll_sub_title);
            LinearLayout llSubTitleLine = holder.itemView.findViewById(R.id.ll_sub_title_line);
            RecyclerView rvTopicOptions = holder.itemView.findViewById(R.id.rv_topic_options);

            if ("sc".equals(bean.getTopicType())) {
                tvTopicType.setText(R.string.select);
                tvTopicType.setVisibility(View.VISIBLE);
            } else if ("mc".equals(bean.getTopicType())) {
                tvTopicType.setText(R.string.multiSelect);
                tvTopicType.setVisibility(View.VISIBLE);
            } else {
                tvTopicType.setVisibility(View.GONE);
            }
            String title = bean.getSubjectTitle();
            // sc, mc and bk topics hide the sub-question area and render only the title; any
            // options they have are handled further down.
            if ("sc".equals(bean.getTopicType()) || "mc".equals(bean.getTopicType())) {
                subTitleLayout.setVisibility(View.GONE);
                llSubTitleLine.setVisibility(View.GONE);
                loadRichText(title, topicTitle);
            } else if ("bk".equals(bean.getTopicType())) {
                subTitleLayout.setVisibility(View.GONE);
                llSubTitleLine.setVisibility(View.GONE);
                loadRichText(title, topicTitle);
            } else if ("qa".equals(bean.getTopicType()) || "multi".equals(bean.getTopicType())) {
                loadRichText(title, topicTitle);
                // Cleared first because the row may be recycled: without this, views added for an
                // earlier topic would stay and new ones would pile up on each rebind.
                subTitleLayout.removeAllViews();
                if (bean.getCustomList() != null && !bean.getCustomList().isEmpty()) {
                    for (int j = 0; j < bean.getCustomList().size(); j++) {
                        MultiItem item = bean.getCustomList().get(j);
                        // Each sub-item with a sub-title adds, in order, a 10 dp white spacer, its
                        // rich-text title and, for sc or mc sub-types with options, a nested
                        // option list.
                        if (!TextUtils.isEmpty(item.getSubTitle())) {
                            View line = new View(holder.itemView.getContext());
                            line.setBackgroundResource(R.color.white);
                            line.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    DensityUtils.dpToPx(10.0F)
                            ));
                            subTitleLayout.addView(line);

                            TextView tv = new TextView(holder.itemView.getContext());
                            tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textMajor));
                            loadRichText(item.getSubTitle(), tv);
                            subTitleLayout.addView(tv);
                            subTitleLayout.setVisibility(View.VISIBLE);
                            llSubTitleLine.setVisibility(View.GONE);

                            if ("sc".equals(item.getSubType()) || "mc".equals(item.getSubType())) {
                                if (item.getSubOpList() != null && !item.getSubOpList().isEmpty()) {
                                    // Sub-questions of both sc and mc sub-type use
                                    // SingleChoiceAdapter here. The listener carries the sub-item,
                                    // the topic bean and this row's position so that a tap can be
                                    // written back to the right place.
                                    RecyclerView recyclerView = new RecyclerView(holder.itemView.getContext());
                                    SingleChoiceAdapter adapter = new SingleChoiceAdapter(item.getSubOpList());

                                    // 必须设置
                                    recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                                    recyclerView.setAdapter(adapter);
                                    SubOptionListener subOptionListener = new SubOptionListener(this,adapter, item, bean, position);
                                    adapter.setOptionListener(subOptionListener);
                                    subTitleLayout.addView(recyclerView);
                                }
                            }
                        }else{
                            subTitleLayout.setVisibility(View.GONE);
                            llSubTitleLine.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Every other type with a non-empty option list shows it in rvTopicOptions; a null or
            // empty list hides it.
            if (!"qa".equals(bean.getTopicType()) && !"multi".equals(bean.getTopicType())) {
                if (bean.getSelectOptionsList() != null && !bean.getSelectOptionsList().isEmpty()) {
                    rvTopicOptions.setVisibility(View.VISIBLE);
                    if (!"mc".equals(bean.getTopicType())) {
                        SingleChoiceAdapter adapter = new SingleChoiceAdapter(bean.getSelectOptionsList());
                        // The lambda captures this bind's adapter, bean and position, so a tap
                        // updates the topic this row was bound to.
                        adapter.setOptionListener((key, value, pos, list) -> onOptionChanged(adapter, bean, position, key, value, pos, list));
                        rvTopicOptions.setLayoutManager(new LinearLayoutManager(context));
                        rvTopicOptions.setAdapter(adapter);

                        String myAnswer = bean.getMyAnswer();
                        if (!TextUtils.isEmpty(myAnswer)) {
                            // Strips quotes and brackets, so a plain key and a one-element array
                            // both match. For example, ["B"] becomes B and selects the option
                            // whose key is B. Only the first matching option is selected.
                            String cleanAnswer = myAnswer.replace("\"", "").replace("[", "").replace("]", "").trim();
                            List<SelectBean> optionsList = bean.getSelectOptionsList();
                            if (optionsList != null) {
                                for (int i = 0; i < optionsList.size(); i++) {
                                    if (cleanAnswer.equals(optionsList.get(i).getKey())) {
                                        adapter.setSelectedPosition(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        MultiChoiceAdapter adapter = new MultiChoiceAdapter(bean.getSelectOptionsList());
                        rvTopicOptions.setLayoutManager(new LinearLayoutManager(context));
                        rvTopicOptions.setAdapter(adapter);

                        // Scratch buffers for this row; onMultiOptionChanged empties and refills
                        // them on every tap, so nothing carries over between taps.
                        StringBuilder selectedKeys = new StringBuilder();
                        StringBuilder selectedValues = new StringBuilder();
                        adapter.setOptionListener((key, value, pos) ->
                                onMultiOptionChanged(selectedKeys, selectedValues, bean, adapter, position, key, value, pos));

                        String myAnswer = bean.getMyAnswer();
                        if (!TextUtils.isEmpty(myAnswer)) {
                            // Turns a stored answer such as ["A","C"] into A,C and splits it on
                            // commas; each key is trimmed before comparison, and every option
                            // whose key appears is checked.
                            myAnswer = myAnswer.replace("[", "").replace("]", "").replace("\"", "").trim();
                            String[] checkedKeys = myAnswer.split(",");
                            List<SelectBean> optionsList = bean.getSelectOptionsList();
                            if (optionsList != null) {
                                for (int i = 0; i < optionsList.size(); i++) {
                                    String optionKey = optionsList.get(i).getKey();
                                    for (String checkedKey : checkedKeys) {
                                        if (checkedKey.trim().equals(optionKey)) {
                                            adapter.setChecked(i, true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    rvTopicOptions.setVisibility(View.GONE);
                }
            } else {
                // qa and multi answer in their sub-questions only.
                rvTopicOptions.setVisibility(View.GONE);
            }
        }
    }
    public List<SelectOptionsListBean> getTopics() {
        return topics;
    }
    /**
     * Static entry point used by SubOptionListener; it only forwards to onSubOptionChanged on the
     * given adapter.
     */
    public static void onSubOptionSelected(TopicAdapter topicAdapter,SingleChoiceAdapter adapter, MultiItem item, SelectOptionsListBean bean, int topicPosition, String key, String value, int position, List optionsList) {
         topicAdapter.onSubOptionChanged(adapter,item,bean,topicPosition,key,value,position,optionsList);
    }

    /**
     * Marks the tapped option and stores its key and text on the sub-item, with null stored as
     * empty. It then puts the option into its slot in selectedBeans and sets that flattened list
     * on the topic bean.
     */
    public final void onSubOptionChanged(SingleChoiceAdapter adapter, MultiItem item, SelectOptionsListBean bean, int topicPosition, String key, String value, int position, List optionsList) {
        adapter.setSelectedPosition(position);
        item.setMyAnswer(TextUtils.isEmpty(key) ? "" : key);
        item.setMyOptionContent(TextUtils.isEmpty(value) ? "" : value);
        // Finds where this sub-question's options start in selectedBeans by reference identity of
        // its first option; get(0) is reached only for lists the bind step checked as non-empty.
        // For example, with [a0, a1, b0, b1, b2] and a tap on option 2 of sub-question b, offset
        // stops at 2 and index 4 gets b2. If nothing matches, offset ends at the list size and set
        // throws IndexOutOfBoundsException.
        int offset = 0;
        while (offset < selectedBeans.size() && selectedBeans.get(offset) != item.getSubOpList().get(0)) {
            offset++;
        }
        selectedBeans.set(offset + position, item.getSubOpList().get(position));
        bean.setSelectOptionsList(selectedBeans);
        topics.set(topicPosition, bean);
    }

    /**
     * Single-choice answer for a whole topic: the key is stored bare, which the bind-time parser
     * accepts because it also strips quotes and brackets; a null key or value becomes an empty
     * string.
     */
    public final void onOptionChanged(SingleChoiceAdapter adapter, SelectOptionsListBean bean, int topicPosition, String key, String value, int position, List optionsList) {

        adapter.setSelectedPosition(position);
        bean.setMyAnswer(TextUtils.isEmpty(key) ? "" : key);
        bean.setMyOptionContent(TextUtils.isEmpty(value) ? "" : value);
        topics.set(topicPosition, bean);
    }

    /**
     * Rebuilds the answer from every option's checked state rather than from the tapped option
     * alone, so unchecking and checking go through the same path.
     */
    public final void onMultiOptionChanged(StringBuilder selectedKeys, StringBuilder selectedValues, SelectOptionsListBean bean, MultiChoiceAdapter adapter, int topicPosition, String key, String value, int position) {

        selectedKeys.setLength(0);
        selectedValues.setLength(0);
        List<SelectBean> optionsList = bean.getSelectOptionsList();
        if (optionsList != null) {
            for (int i = 0; i < optionsList.size(); i++) {
                if (adapter.isChecked(i)) {
                    if (selectedKeys.length() > 0) {
                        selectedKeys.append(",");
                        selectedValues.append(",");
                    }
                    // Keys and values are quoted and comma-joined in option order. For example,
                    // checking A and C gives ["A","C"], the same shape the bind step parses. With
                    // nothing checked, an empty string is stored rather than [].
                    selectedKeys.append("\"").append(optionsList.get(i).getKey()).append("\"");
                    selectedValues.append("\"").append(optionsList.get(i).getValue()).append("\"");
                }
            }
        }

        bean.setMyAnswer(selectedKeys.length() > 0 ? "[" + selectedKeys.toString() + "]" : "");
        bean.setMyOptionContent(selectedValues.length() > 0 ? "[" + selectedValues.toString() + "]" : "");
        topics.set(topicPosition, bean);
    }

    /**
     * Delegates to the base class with the payloads unchanged.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public void setImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Refills the shared topics list, then appends each sc or mc sub-question's non-empty options
     * to selectedBeans in topic and then sub-item order, producing the layout onSubOptionChanged
     * searches.
     */
    public void setTopics(List<SelectOptionsListBean> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
        for(int i=0;i<topics.size();i++){
            if(topics.get(i).getCustomList()!=null&&!topics.get(i).getCustomList().isEmpty()) {
                for (int k = 0; k < topics.get(i).getCustomList().size(); k++) {
                    MultiItem item = topics.get(i).getCustomList().get(k);
                    if ("sc".equals(item.getSubType()) || "mc".equals(item.getSubType())) {
                        if (item.getSubOpList() != null && !item.getSubOpList().isEmpty()) {
                            selectedBeans.addAll(item.getSubOpList());
                        }
                    }

                }
            }
        }
    }

    /**
     * Null or empty html leaves the TextView untouched. Otherwise the HTML is rendered
     * asynchronously with images cached, centred and sized to the dimensions the library reports,
     * and image taps are routed to onImageClicked.
     */
    private void loadRichText(String html, TextView textView) {
        if (!TextUtils.isEmpty(html)) {
            RichText.from(html)
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {
                        }

                        @Override
                        public void onLoading(ImageHolder holder) {
                        }

                        @Override
                        public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                            sizeHolder.setSize(imageWidth, imageHeight);
                        }

                        @Override
                        public void onImageReady(ImageHolder holder, int width, int height) {
                            holder.setSize(width, height);
                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {
                        }
                    })
                    .imageClick(this::onImageClicked)
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.center)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(textView);
        }
    }

    /**
     * Receives all image URLs of the tapped text plus the tapped index, and passes on just that
     * URL with its index; taps are dropped when no listener is set.
     */
    private void onImageClicked(List<String> imageUrls, int position) {
        if (listener != null) {
            listener.onImageClick(imageUrls.get(position), position);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(String imageUrl, int position);
    }
}

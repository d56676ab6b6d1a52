/*
 * Shows numbered answer-sheet cells that mark only whether each question has an answer, with no
 * comparison against a correct one. Answered cells get white text on model_blue_bg_shape, and
 * unanswered cells get black text on wrong_model_blue_bg_shape, using the same layout as the
 * answer check list.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.SelectOptionsListBean;

import androidx.core.content.ContextCompat;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class SimpleAnswerAdapter extends BaseRecyclerAdapter<SelectOptionsListBean, BaseViewHolder> {

    public SimpleAnswerAdapter(List<SelectOptionsListBean> dataBeans) {
        super(dataBeans);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_answer_check;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View itemView) {
        return new BaseViewHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {

        TextView tvNum = holder.itemView.findViewById(R.id.tv_num);
        // One-based numbering: position 0 shows 1.
        tvNum.setText(position + 1 + "");

        String myAnswer = getData().get(position).getMyAnswer();

        // The raw value is not normalized, so any non-empty string counts as answered, including
        // the literal text null or an empty [].
        if (TextUtils.isEmpty(myAnswer)) {
            tvNum.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
            tvNum.setBackgroundResource(R.drawable.wrong_model_blue_bg_shape);
        } else {
            tvNum.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            tvNum.setBackgroundResource(R.drawable.model_blue_bg_shape);
        }
    }
}

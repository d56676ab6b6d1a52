/*
 * Shows one numbered cell per question and colours it by comparing the given answer with the
 * correct one, after both go through normalizeAnswer. A blank answer gets black text on
 * wrong_model_blue_bg_shape. A matching answer gets white text on model_blue_bg_shape, and any
 * other answer gets white text on wrong_model_red_bg_shape. The base adapter supplies the list
 * through getData and calls getLayoutResId, createViewHolder and bindItem.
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

import java.util.Arrays;
import java.util.List;

public class AnswerCheckAdapter extends BaseRecyclerAdapter<SelectOptionsListBean, BaseViewHolder> {


    public AnswerCheckAdapter(List<SelectOptionsListBean> dataBeans) {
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

        TextView tv_num = holder.itemView.findViewById(R.id.tv_num);
        // Numbering is one-based and is evaluated left to right, so position 0 becomes 0+1 and
        // then "1".
        tv_num.setText(position+1+"");

        String myAnswer = normalizeAnswer(getData().get(position).getMyAnswer());
        String sAnswer = normalizeAnswer(getData().get(position).getSAnswer());
        // Both values are already normalized, so null, an empty string, the literal text null or a
        // bare [] all count as unanswered here.
        if(TextUtils.isEmpty(myAnswer)){
            tv_num.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.black));
            tv_num.setBackgroundResource(R.drawable.wrong_model_blue_bg_shape);
        }else if(myAnswer.equals(sAnswer)){
            tv_num.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            tv_num.setBackgroundResource(R.drawable.model_blue_bg_shape);

        }else {
            tv_num.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            tv_num.setBackgroundResource(R.drawable.wrong_model_red_bg_shape);
        }
    }

    /**
     * Returns an empty string for null, empty or the literal text null. Otherwise it removes every
     * occurrence of null, brackets, double quotes, commas and spaces, then sorts what is left by
     * char value.
     */
    public final String normalizeAnswer(String answer) {
        if (TextUtils.isEmpty(answer) || "null".equals(answer)) {
            return "";
        }

        // 兼容多选答案乱序，例如 ["B", "A"] 与 ["A", "B"]。
        String cleaned = answer.replace("null", "")
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "")
                .replace(",", "")
                .replace(" ", "")
                .trim();

        // Sorting works per character, so ["AB","C"] and ["A","BC"] both normalize to ABC.
        char[] chars = cleaned.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}

/*
 * Colours a numbered grid of answer circles by comparing each item's own answer with its
 * getSAnswer value after both are normalized. convert labels row n as n+1 and runs normalizeAnswer
 * on both strings, so differences in order and formatting do not count. It then picks one of three
 * looks: blue on a match, green on a mismatch, gray when there is no answer. normalizeAnswer is
 * public, so other code can reuse the same comparison.
 */
package com.fenvorix.spk.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.SelectOptionsListBean;

import io.reactivex.annotations.NonNull;

import java.util.Arrays;
import java.util.List;

public class AnswerAdapter extends BaseAdapter<SelectOptionsListBean, BaseViewHolder> {


    public AnswerAdapter(List<SelectOptionsListBean> data) {
        super(data);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_answer;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, int position) {
        TextView textView = holder.itemView.findViewById(R.id.id_item_tv_num);
        textView.setText((position + 1) + "");
        // Normalizing both sides makes ["B","A"] and "AB" both become "AB", so they compare equal.
        String myAnswer = normalizeAnswer(getData().get(position).getMyAnswer());
        String sAnswer = normalizeAnswer(getData().get(position).getSAnswer());

        // An answer that normalizes to empty, such as "[]" or "null", counts as unanswered even
        // though the raw string was not empty.
        if (!TextUtils.isEmpty(myAnswer)) {
            if (myAnswer.equals(sAnswer)) {//回答正确
                textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                textView.setBackgroundResource(R.drawable.shape_circle_blue); // 蓝色背景
            } else {//回答错误
                textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                textView.setBackgroundResource(R.drawable.shape_circle_green); // 绿色背景
            }
        } else {//未答题
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.greenyellow_shen));
            textView.setBackgroundResource(R.drawable.shape_circle_gray); // 灰色背景
        }
    }

    /**
     * 去掉答案中的括号、引号、逗号和空格后将答案排序
     */
    public final String normalizeAnswer(String str) {
        // Null, empty and the literal text "null" all map to the empty string, which convert
        // treats as unanswered.
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return "";
        } else {
            // Every "null" substring is also stripped before the characters are sorted, so
            // "[\"C\", \"A\"]" becomes "AC". Duplicates are kept, so "AA" and "A" still differ.
            char[] chars = str.replace("null", "").replace("[", "").replace("]", "").replace("\"", "").replace(",", "").replace(" ", "").trim().toCharArray();
            Arrays.sort(chars);
            return new String(chars);
        }
    }
}

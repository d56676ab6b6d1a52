/*
 * Shows the same numbered circle grid as the answer review but only marks whether each item has an
 * answer, without judging it. convert writes position+1 as the label and paints the circle blue
 * when getMyAnswer is non-empty, gray otherwise.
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

import java.util.List;

public class DatiKaAdapter extends BaseAdapter<SelectOptionsListBean, BaseViewHolder> {


    public DatiKaAdapter(List<SelectOptionsListBean> data) {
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
        // Unlike AnswerAdapter, this tests the raw string, so a value such as "null" or "[]"
        // counts as answered here.
        if (!TextUtils.isEmpty(getData().get(position).getMyAnswer())) {//已答题
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            textView.setBackgroundResource(R.drawable.shape_circle_blue); // 蓝色背景
        } else {//未答题
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.greenyellow_shen));
            textView.setBackgroundResource(R.drawable.shape_circle_gray); // 灰色背景
        }
    }
}

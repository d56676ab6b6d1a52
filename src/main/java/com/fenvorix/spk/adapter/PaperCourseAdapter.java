/*
 * Shows CourseListBean items by their getName text and highlights the one at selectedPosition with
 * the theme colour and selected background; every other row gets the unselected style.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.PaperMenuListModel;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 考卷科目adapter
 */
public class PaperCourseAdapter extends BaseAdapter<PaperMenuListModel.CourseListBean, BaseViewHolder> {
    /**
     * Starts at 0, so the first course is highlighted before any selection is made; a negative or
     * too-large index leaves no row highlighted.
     */
    public int selectedPosition;

    public PaperCourseAdapter(List<PaperMenuListModel.CourseListBean> data) {
        super(data);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_txt_home;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        TextView textView = holder.itemView.findViewById(R.id.id_item_txt_data);
        textView.setText(getData().get(position).getName());
        if (selectedPosition == position) {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorTheme));
            textView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_txt_bk_select));
        } else {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.backgroundTheme));
            textView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_txt_bk_unselect));
        }
    }

    public void setSelectedPosition(int i) {
        this.selectedPosition = i;
        // notifyDataSetChanged rebinds every row, which clears the previous highlight and applies
        // the new one.
        notifyDataSetChanged();
    }
}

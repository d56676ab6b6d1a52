/*
 * Shows a list of text labels with one entry highlighted. bindItem gives a row the selected colour
 * and background when its position equals selectedPosition and the unselected style otherwise;
 * setSelectedPosition moves the highlight.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 考卷地区adapter
 */
public class PaperAreaAdapter extends BaseAdapter<String, BaseViewHolder> {
    /**
     * Defaults to 0, so the first row stays highlighted until another index is set; an index
     * outside the list highlights nothing.
     */
    public int selectedPosition;

    public PaperAreaAdapter(List<String> data) {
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
        textView.setText(getData().get(position));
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
        // Redraws the whole list, so the old row loses its highlight in the same pass that the new
        // one gains it.
        notifyDataSetChanged();
    }
}

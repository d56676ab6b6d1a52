/*
 * Shows PaperTypeListBean items by getLabel and highlights the one at selectedPosition. Unlike the
 * area and course lists, the selected row's text is white rather than the theme colour, on the
 * same selected background.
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
 * 考卷类型adapter
 */
public class PaperTypeAdapter extends BaseAdapter<PaperMenuListModel.PaperTypeListBean, BaseViewHolder> {
    /**
     * Defaults to 0, so the first type is highlighted until setSelectedPosition changes it.
     */
    public int selectedPosition;

    public PaperTypeAdapter(List<PaperMenuListModel.PaperTypeListBean> data) {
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
        textView.setText(getData().get(position).getLabel());
        if (selectedPosition == position) {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            textView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_txt_bk_select));
        } else {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.backgroundTheme));
            textView.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.shape_txt_bk_unselect));
        }
    }

    public void setSelectedPosition(int i) {
        this.selectedPosition = i;
        // A full rebind is needed because both the previously selected row and the new one have to
        // be restyled.
        notifyDataSetChanged();
    }
}

/*
 * Fills each paper row with the item's title and area name from PaperListModel and blanks the info
 * line.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.widget.TextView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.PaperListModel;

import io.reactivex.annotations.NonNull;

import java.util.List;

/**
 * 考卷列表adapter
 */
public class PaperListAdapter extends BaseAdapter<PaperListModel, BaseViewHolder> {

    public PaperListAdapter(List<PaperListModel> data) {
        super(data);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_paper_list;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        TextView id_item_paper_tv_title = holder.getView(R.id.id_item_paper_tv_title);
        TextView id_item_paper_tv_city = holder.getView(R.id.id_item_paper_tv_city);
        TextView id_item_paper_tv_info = holder.getView(R.id.id_item_paper_tv_info);
        // The null check covers only the list itself; position must still be within its bounds.
        if (getData() != null) {
            id_item_paper_tv_title.setText(getData().get(position).getPaperTitle());
            id_item_paper_tv_city.setText(getData().get(position).getAreaName());
            // Cleared on every bind so a recycled row never shows info text left over from an
            // earlier item.
            id_item_paper_tv_info.setText("");
        }
    }

}

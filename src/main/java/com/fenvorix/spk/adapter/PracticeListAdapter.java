/*
 * Shows the top level of the practice tree, where tapping a row that has children toggles it open
 * to reveal a nested list driven by PracticeSecondListAdapter. Two ints carry the state:
 * selectedPosition names the last tapped row, and expandedPosition names the open row or holds -1.
 * Taps arrive through onItemSelected, which ignores childless rows and passes the rest to
 * setSelectedPosition. That method flips the open state and rebinds every row, so convert redraws
 * the open row and returns all other rows to the closed look.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.List;

public class PracticeListAdapter extends BaseAdapter<PracticeTabModel, BaseViewHolder> implements BaseAdapter.OnItemClickListener<PracticeTabModel>{
    /**
     * -1 means no row has been tapped yet, so every row binds through the default branch.
     */
    public int selectedPosition = -1; // 当前选中项的位置
    /**
     * Holds the same value as selectedPosition while that row is open, and -1 after a repeat tap
     * closes it. Being one int, it allows at most one open row.
     */
    public int  expandedPosition = -1; // 当前展开项的位置

    public PracticeListAdapter(List<PracticeTabModel> data) {
        super(data);
        // Registers itself with the base adapter so that row taps reach onItemSelected below.
        super.setOnItemClickListener(this);
    }

    @Override
    public int getItemLayout(int viewType) {
        return 2131558574;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, int position) {
        PracticeTabModel chathistorylist = getData().get(position);
        holder.setText(R.id.tv_title, chathistorylist.getTitle());
        // The nested list and arrow icon are looked up and set on every bind because a recycled
        // holder may still show the open state of a previous row.
        RecyclerView rvSecond = holder.itemView.findViewById(R.id.rv_second);
        ImageView itemImageView = holder.itemView.findViewById(R.id.iv_pull);

        // 被点击的项：展开或收起
        if (selectedPosition == position ) {
            // Selected but not expanded happens when the same row was tapped twice, closing it.
            if(expandedPosition != selectedPosition ) {
                rvSecond.setVisibility(View.GONE);
                // 收起
                itemImageView.setImageResource(2131755044);
            }else{
                // expandedPosition is set in setSelectedPosition. onItemSelected only selects rows
                // with children, so a click on an empty row never reaches here.
                if (chathistorylist.getChild()!=null&&!chathistorylist.getChild().isEmpty()){
                    rvSecond.setVisibility(View.VISIBLE);
                    // 当该 item 被选中并展开时，改变它的图标样式
                    itemImageView.setImageResource(2131755045);
                    // A fresh child adapter is built on each bind of the open row, so the nested
                    // list reflects this row's current children.
                    PracticeSecondListAdapter secondListAdapter = new PracticeSecondListAdapter(getData().get(position).getChild());
                    rvSecond.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                    rvSecond.setAdapter(secondListAdapter);
                }
            }
        } else {// 默认状态
            itemImageView.setImageResource(2131755044);
            rvSecond.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int position, PracticeTabModel item) {
        if (getData().get(position).getChild()!=null&&!getData().get(position).getChild().isEmpty()){
            setSelectedPosition(position);
        }
    }
    // 设置某项被选中并刷新
    public void setSelectedPosition(int position) {
        // Example: a first tap on row 2 turns -1 into 2 and opens it, and a second tap turns 2
        // back into -1 and closes it. Tapping row 4 while row 2 is open sets both fields to 4, so
        // row 2 falls into the default branch on rebind.
        this.expandedPosition = (expandedPosition == position) ? -1 : position;
        this.selectedPosition = position;
        // A full refresh is used, not just the tapped row, because the previously open row must
        // also be redrawn closed.
        notifyDataSetChanged();
    }
}

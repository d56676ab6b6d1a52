/*
 * Shows the second level of the practice tree with the same single-open-row toggle as the top
 * level, nesting PracticeChildAdapter inside an opened row so its leaf items can be tapped.
 * selectedPosition and expandedPosition belong to each adapter instance. The parent builds a new
 * instance every time it rebinds its open row, so the open state at this level starts over from
 * closed whenever the parent redraws.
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
import com.fenvorix.spk.model.ChildBeanX;

import java.util.List;

public class PracticeSecondListAdapter extends BaseAdapter<ChildBeanX, BaseViewHolder> implements BaseAdapter.OnItemClickListener<ChildBeanX>{
    public int selectedPosition = -1; // 当前选中项的位置
    /**
     * Toggled by setSelectedPosition between -1 and the tapped index, so a second tap on the same
     * row closes it.
     */
    public int  expandedPosition = -1; // 当前展开项的位置

    public PracticeSecondListAdapter(List<ChildBeanX> data) {
        super(data);
        // Self-registration routes row taps to onItemSelected.
        super.setOnItemClickListener(this);
    }

    @Override
    public int getItemLayout(int viewType) {
        return 2131558578;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override

    public void convert(@NonNull BaseViewHolder holder, int position) {
        ChildBeanX chathistorylist = getData().get(position);
        holder.setText(R.id.tv_title, chathistorylist.getTitle());
        RecyclerView rvSecond = holder.itemView.findViewById(R.id.rv_second);
        ImageView itemImageView = holder.itemView.findViewById(R.id.iv_pull);

        // 被点击的项：展开或收起
        if (selectedPosition == position) {
            // Reached after a repeat tap has closed the selected row; the arrow switches to its
            // closed image.
            if(expandedPosition != selectedPosition) {
                rvSecond.setVisibility(View.GONE);
                // 收起
                itemImageView.setImageResource(2131755046);
            }else{
                // expandedPosition is set even if the list is empty. A click can only select a
                // row with children, though.
                if (chathistorylist.getChild()!=null&&!chathistorylist.getChild().isEmpty()){
                    rvSecond.setVisibility(View.VISIBLE);
                    // 当该 item 被选中并展开时，改变它的图标样式
                    itemImageView.setImageResource(2131755047);
                    // The leaf adapter receives this row's child list, so its taps open practice
                    // using the ids in that list.
                    PracticeChildAdapter secondListAdapter = new PracticeChildAdapter(getData().get(position).getChild());
                    rvSecond.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                    rvSecond.setAdapter(secondListAdapter);
                }
            }
        } else {// 默认状态
            itemImageView.setImageResource(2131755046);
            rvSecond.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int position, ChildBeanX item) {
        // Rows without children are never selected, so tapping one leaves the current open row
        // unchanged.
        if (getData().get(position).getChild()!=null&&!getData().get(position).getChild().isEmpty()){
            setSelectedPosition(position);
        }
    }
    // 设置某项被选中并刷新
    public void setSelectedPosition(int position) {
        // Example: with row 1 open, tapping row 3 sets both fields to 3. After the full refresh,
        // row 3 draws open and row 1 draws closed.
        this.expandedPosition = (this.expandedPosition == position) ? -1 : position;
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}

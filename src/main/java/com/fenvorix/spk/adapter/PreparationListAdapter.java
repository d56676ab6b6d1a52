/*
 * Lists preparation video groups and lets one group at a time open to show its videos in a nested
 * list driven by PreparationSecondListAdapter. Unlike the practice lists, whether the selected row
 * is open is read from each item's own expand flag, which onItemSelected toggles. selectedPosition
 * only tells convert which row may draw open. expandedPosition is written during binding to mirror
 * that flag for the selected row. Row 0 starts selected, so it binds open on the first draw if its
 * flag is already set.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import java.util.List;

public class PreparationListAdapter extends BaseAdapter<XkwPreparationVideoInfo, BaseViewHolder> implements BaseAdapter.OnItemClickListener<XkwPreparationVideoInfo>{
    /**
     * Starts at 0, not -1, so the first row counts as selected before any tap.
     */
    public int selectedPosition = 0; // 当前选中项的位置
    public int  expandedPosition = -1; // 当前展开项的位置
    public PreparationListAdapter(List<XkwPreparationVideoInfo> data) {
        super(data);
        super.setOnItemClickListener(this);
    }

    @Override
    public int getItemLayout(int viewType) {
        return 2131558732;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, int position) {
        XkwPreparationVideoInfo chat = getData().get(position);
        holder.setText(2131362952, chat.getTitle());
        RecyclerView rvSecond = holder.itemView.findViewById(2131362650);
        ImageView itemImageView = holder.itemView.findViewById(2131362300);
        // 被点击的项：按展开状态显示或收起
        if (selectedPosition == position ) {
            // For the selected row, the item's flag, not the positions, decides between open and
            // closed.
            if(!chat.isExpand()) {
                expandedPosition = -1;
                rvSecond.setVisibility(View.GONE);
                // 收起
                itemImageView.setImageResource(2131755119);
            }else{
                expandedPosition = selectedPosition;
                if (chat.getVideos()!=null&& chat.getVideos().size()>0){
                    rvSecond.setVisibility(View.VISIBLE);
                    boolean hasSpace = false;
                    // A recycled row keeps decorations added on earlier binds, and each
                    // addItemDecoration call stacks another one. The spacing is therefore added
                    // only when no decoration of this type is present.
                    for (int i = 0; i < rvSecond.getItemDecorationCount(); i++) {
                        if (rvSecond.getItemDecorationAt(i) instanceof GridSpacingItemDecoration) {
                            hasSpace = true;
                            break;
                        }
                    }
                    if (!hasSpace) {
                        // 设置12dp间距
                        GridSpacingItemDecoration spacingItemDecoration = new GridSpacingItemDecoration(2, DensityUtils.dp2px(12.0F), false);
                        rvSecond.addItemDecoration(spacingItemDecoration);
                    }
                    // 当该 item 被选中并展开时，改变它的图标样式
                    itemImageView.setImageResource(2131755120);
                    // The child adapter is given selectedPosition, which equals position in this
                    // branch, so each video can report which group it belongs to.
                    PreparationSecondListAdapter secondListAdapter = new PreparationSecondListAdapter(getData().get(position).getVideos(),selectedPosition);
                    rvSecond.setAdapter(secondListAdapter);
                }
            }
        } else {// 默认状态
            itemImageView.setImageResource(2131755119);
            rvSecond.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int position, XkwPreparationVideoInfo item) {
        // Tapping a different row first clears the previously selected row's flag, so only one
        // group stays open.
        if (selectedPosition!=position){
            getData().get(selectedPosition).setExpand(false);
            notifyDataSetChanged();
        }
        // The flag is toggled before the videos check. A row without videos still flips its flag,
        // but it is never selected and so never draws open.
        getData().get(position).setExpand(!getData().get(position).isExpand());
        // Example: with row 0 open, tapping row 3, which has videos, clears row 0, sets row 3's
        // flag to true and selects it. Tapping row 3 again keeps the selection at 3 but clears its
        // flag, so it binds closed.
        if (getData().get(position).getVideos()!=null&&getData().get(position).getVideos().size()>0){
            setSelectedPosition(position);
        }
    }
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}

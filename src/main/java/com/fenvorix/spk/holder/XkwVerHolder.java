/*
 * Shows a list of VerGuideModel items as a three-column grid of tags inside one RecyclerView row,
 * with at most one tag selected. Each setData call copies the items into a list the holder owns,
 * builds the adapter on the first non-empty call and later only refreshes it. Tapping a tag moves
 * the selection to it, redraws the grid and passes the view, position and item to the inherited
 * listener if one is set.
 */
package com.fenvorix.spk.holder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseHolder;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.gankao.model.response.VerGuideModel;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class XkwVerHolder extends BaseHolder<List<VerGuideModel>> {

    private RecyclerView rList;
    /**
     * The adapter is built over this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<VerGuideModel> mList;
    private CommonAdapter<VerGuideModel> mkbAdapter;

    public XkwVerHolder(View itemView) {
        super(itemView);
        rList = itemView.findViewById(R.id.rv_list);
        mList = new ArrayList<>();
    }

    @Override
    public void init() {
    }

    @Override
    public void setData(int position, List<VerGuideModel> data) {
        super.setData(position, data);
        // Returning before the clear means null or empty data leaves the previous tags on screen.
        if (data == null || data.size() == 0) {
            return;
        }
        mList.clear();
        mList.addAll(data);
        // The layout manager and spacing decoration are set up only here, so repeated setData
        // calls do not stack extra spacing.
        if (mkbAdapter == null) {
            mkbAdapter = new CommonAdapter<VerGuideModel>(mContext, R.layout.item_xkw_tag, mList) {
                @Override
                public void convert(ViewHolder viewHolder, VerGuideModel item, int i) {
                    TextView tv = viewHolder.getView(R.id.name);
                    tv.setText(item.getName());
                    tv.setBackgroundResource(item.isSelect() ? R.drawable.shape_ethics_red : R.drawable.round_buttom);
                    tv.setTypeface(Typeface.create(Typeface.DEFAULT, item.isSelect() ? Typeface.BOLD : Typeface.NORMAL));
                }
            };
            mkbAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Every tag is deselected before the tapped one is marked, so tapping position
                    // 2 after position 0 leaves only position 2 selected.
                    for (VerGuideModel model : mList) {
                        model.setSelect(false);
                    }
                    // An out-of-range position skips the selection and callback, but the loop
                    // above has already cleared every tag.
                    if (mList.size() > position) {
                        mList.get(position).setSelect(true);
                        mkbAdapter.notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.onItemClick(view, position, mList.get(position));
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            rList.setLayoutManager(new GridLayoutManager(mContext, 3));
            // The 3 matches the grid's span count, and 20dp is converted to pixels for the gap.
            rList.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(20.0F), false));
            rList.setAdapter(mkbAdapter);
        } else {
            mkbAdapter.notifyDataSetChanged();
        }
    }

}

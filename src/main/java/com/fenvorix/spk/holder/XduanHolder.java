/*
 * Lays out grade models as a six-column grid of tags, nested in a single item, where one tag can
 * be selected at a time. Each bind copies the models into mList, the same list the inner adapter
 * uses. Only the first bind creates the adapter, the grid and the spacing, and later binds call
 * notifyDataSetChanged. The chosen tag is recorded in each model's select flag, which is set on
 * the caller's own objects because only references are copied.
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
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class XduanHolder extends BaseHolder<List<GradesModel>> {

    private RecyclerView rList;
    /**
     * Shared with the adapter by reference, so it is only ever refilled in place.
     */
    private List<GradesModel> mList;
    private CommonAdapter<GradesModel> mXduanAdapter;

    public XduanHolder(View itemView) {
        super(itemView);
        rList = itemView.findViewById(R.id.rtv_tag);
        mList = new ArrayList<>();
    }

    @Override
    public void init() {

    }

    @Override
    public void setData(int position, List<GradesModel> bean) {
        super.setData(position, bean);
        // No data means an early return with mList untouched, so stale tags keep showing.
        if (bean==null||bean.size()==0){
            return;
        }
        mList.clear();
        mList.addAll(bean);
        if (mXduanAdapter==null){
            mXduanAdapter=new CommonAdapter<GradesModel>(mContext, R.layout.item_tag,mList) {
                @Override
                public void convert(ViewHolder holder, GradesModel s, int position) {
                    TextView tv_tag=holder.getView(R.id.tv_tag);
                    tv_tag.setText(s.getName());
                    tv_tag.setBackgroundResource(s.isSelect()?R.drawable.bg_fffeea_30_radius:R.drawable.bg_FFF8D5_raduis);
                    tv_tag.setTypeface(Typeface.create(Typeface.DEFAULT,s.isSelect()?Typeface.BOLD:Typeface.NORMAL));
                }
            };
            mXduanAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    for (GradesModel xduanModel : mList) {
                        xduanModel.setSelect(false);
                    }
                    // The bounds check skips marking, redrawing and the callback for a position at
                    // or past the list size. Every flag has already been cleared by then.
                    if (mList.size() > position) {
                        mList.get(position).setSelect(true);
                        mXduanAdapter.notifyDataSetChanged();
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
            // With six spans, 13 tags take three rows: 6, 6 and 1.
            GridLayoutManager manager = new GridLayoutManager(mContext,6);
            rList.setLayoutManager(manager);
            rList.addItemDecoration(new GridSpacingItemDecoration(6, DensityUtils.dpToPx(20.0F), false));
            rList.setAdapter(mXduanAdapter);
        }else{
            mXduanAdapter.notifyDataSetChanged();
        }
    }
}

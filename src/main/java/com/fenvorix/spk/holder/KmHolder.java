/*
 * Shows a list of grade models as a six-column grid of single-select tags inside one item. setData
 * copies the models into mList, the list the inner adapter was built on. The first bind creates
 * the adapter, the layout manager and the spacing, and later binds only notify. Selection is kept
 * in each model's select flag. Only references are copied, so the flag also changes on the
 * caller's objects.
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

public class KmHolder extends BaseHolder<List<GradesModel>> {

    private RecyclerView rList;
    /**
     * The adapter holds this exact list, so it is refilled in place and never reassigned.
     */
    private List<GradesModel> mList;
    private CommonAdapter<GradesModel> mKmAdapter;

    public KmHolder(View itemView) {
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
        // Null or empty input returns before touching mList, so the tags from the previous bind
        // stay on screen.
        if (bean==null||bean.size()==0){
            return;
        }
        mList.clear();
        mList.addAll(bean);
        // Setup runs once because addItemDecoration adds to any decoration already present, so
        // repeating it on each bind would stack spacing.
        if (mKmAdapter==null){

            mKmAdapter=new CommonAdapter<GradesModel>(mContext, R.layout.item_tag,mList) {
                @Override
                public void convert(ViewHolder holder, GradesModel s, int position) {
                    TextView tv_tag=holder.getView(R.id.tv_tag);
                    tv_tag.setText(s.getName());
                    tv_tag.setBackgroundResource(s.isSelect()?R.drawable.bg_fffeea_30_radius:R.drawable.bg_FFF8D5_raduis);
                    tv_tag.setTypeface(Typeface.create(Typeface.DEFAULT,s.isSelect()?Typeface.BOLD:Typeface.NORMAL));
                }
            };
            mKmAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Clearing every flag first keeps at most one tag selected. A position past
                    // the end leaves all flags cleared and skips both the redraw and the listener.
                    for (GradesModel kmModel : mList) {
                        kmModel.setSelect(false);
                    }
                    if (mList.size() > position) {
                        mList.get(position).setSelect(true);
                        mKmAdapter.notifyDataSetChanged();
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
            // Six spans: eight tags, for example, fill one row of six and a second row of two.
            GridLayoutManager manager = new GridLayoutManager(mContext, 6);
            rList.setLayoutManager(manager);
            rList.addItemDecoration(new GridSpacingItemDecoration(6, DensityUtils.dpToPx(20.0F), false));
            rList.setAdapter(mKmAdapter);
        }else{
            mKmAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows at most the first ten poet models as a horizontal strip of portraits and names. setData
 * trims the input into a new list, gives that trimmed list to the base holder and copies it into
 * mShown. The adapter, built on the first bind, reads mShown, and later binds just notify. Clicks
 * look the model up in mShown, so positions match what is drawn.
 */
package com.fenvorix.spk.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseHolder;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class PoetHolder extends BaseHolder<List<PoetBean> > {

    private CommonAdapter<PoetBean> cAdapter;
    /**
     * Final, so the adapter's reference to it never goes stale; only its contents change.
     */
    private final List<PoetBean> mShown = new ArrayList<>();
    RecyclerView rtvPoetType;

    public PoetHolder(View itemView) {
        super(itemView);
        rtvPoetType=itemView.findViewById(R.id.rtv_PoetType);

    }

    @Override
    public void setData(int position, List<PoetBean>  bean) {
        List<PoetBean>  mData= new ArrayList<>();
        // bean is read with no null check, so it must not be null. A list of 15 keeps items 0 to
        // 9, and a list of 7 is copied whole.
        if (bean.size() > 10) {
            for (int i = 0; i < 10; i++) {
                mData.add(bean.get(i));
            }
        }else{
            mData.addAll(bean);
        }
        // The base holder receives the trimmed list, not the caller's list.
        super.setData(position, mData);
        mShown.clear();
        mShown.addAll(mData);
        if (cAdapter==null){
            // The adapter is built once over mShown, which is refilled on every bind.
            cAdapter = new CommonAdapter<PoetBean> (mContext, R.layout.item_poettype,mShown) {
                @Override
                public void convert(ViewHolder holder, PoetBean s, int position) {
                    ImageView img=holder.getView(R.id.item_poet_img);
                    TextView tvPromtTip=holder.getView(R.id.item_poet_name);
                    // A failed load shows a poetry image resource, while loading shows the
                    // placeholder color.
                    Glide.with(mContext)
                            .load(UrlUtils.toAbsoluteUrl(s.getHeandImg()))
                            .error(R.mipmap.poetry_img)
                            .placeholder(R.color.img_placeholder)
                            .into(img);
                    tvPromtTip.setText(s.getAuthorName());
                }
            };
            cAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    if (mListener != null) {
                        mListener.onItemClick(view, position, mShown.get(position));
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            // Layout and decoration are set only on the first bind, because each addItemDecoration
            // call adds another decoration.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            rtvPoetType.setLayoutManager(layoutManager);
            rtvPoetType.addItemDecoration(new GridSpacingItemDecoration(10, DensityUtils.dpToPx(15.0F), true));
            rtvPoetType.setAdapter(cAdapter);
        }else{
            cAdapter.notifyDataSetChanged();
        }
    }
}

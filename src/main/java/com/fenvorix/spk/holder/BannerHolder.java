/*
 * Binds a list of banner models to a carousel in the item view. setData stores the list in the
 * base holder. initBanner then either hides the carousel or installs an image adapter and a click
 * delegate, hands over the list and sets auto play. Taps on a banner go to the shared item
 * listener.
 */
package com.fenvorix.spk.holder;

import android.view.View;
import android.widget.ImageView;

import app.adapter.BaseHolder;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.utils.UrlUtils;

import java.util.List;

public class BannerHolder extends BaseHolder<List<BannerInfo>> {
    BGABanner mBanner;
    public BannerHolder(View itemView) {
        super(itemView);
        mBanner = (BGABanner) itemView.findViewById(R.id.spd_banner);

    }

    private void initBanner(List<BannerInfo> mList) {

        // A null or empty list hides the carousel with INVISIBLE, which keeps its layout space,
        // unlike GONE.
        if (mList!=null&&mList.size()>0) {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setAdapter((BGABanner.Adapter<ImageView, BannerInfo>) (banner, view, model, position) -> {
                Glide.with(mContext).load(UrlUtils.toAbsoluteUrl(model.getShowImg()))
                        .c()
                        .i(R.color.img_placeholder)
                        .Z(R.color.img_placeholder)
                        .g()
                        .into((ImageView) view);
            });
            mBanner.setDelegate((BGABanner.Delegate<View, BannerInfo>) (banner, view, model, position) -> {
                if (mListener != null) {
                    // Reports the holder's whole item view, not the tapped page, together with the
                    // page position and its model.
                    mListener.onItemClick(mView, position, model);
                }
            });
            mBanner.setData(mList, null);
            // Auto play runs only with two or more banners: a list of 1 gives false, and a list of
            // 3 gives true.
            mBanner.setAutoPlayAble(mList.size() > 1);
            mBanner.setFocusableInTouchMode(true);
            mBanner.requestFocus();
        } else {
            mBanner.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setData(int position, List<BannerInfo> mList) {
        super.setData(position, mList);
        initBanner(mList);
    }
}

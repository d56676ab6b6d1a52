/*
 * Shows at most the first eight poetry-type models as rounded background images. setData builds a
 * trimmed copy on every call. On the first bind that copy becomes the adapter's own list. On later
 * binds its contents are copied into the adapter's list, so the adapter keeps one list object
 * throughout. The base holder is given the full incoming list rather than the trimmed one.
 */
package com.fenvorix.spk.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseHolder;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenvorix.spk.widget.transform.CornerTransform;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class PoetryTypeHolder extends BaseHolder<List<PoetryTypeBean>> {

     RecyclerView rtvPoetryType;

    private CommonAdapter<PoetryTypeBean> cAdapter;

    public PoetryTypeHolder(View itemView) {
        super(itemView);
        rtvPoetryType = itemView.findViewById(R.id.rtv_poetryType);
    }

    @Override
    public void setData(int position, List<PoetryTypeBean>  bean) {
        List<PoetryTypeBean> mData= new ArrayList<>();
        // bean must not be null. With 12 models only indices 0 to 7 are kept, and with 5 models
        // all are kept.
        if (bean.size() > 8) {
            for (int i = 0; i < 8; i++) {
                mData.add(bean.get(i));
            }
        }else{
            mData.addAll(bean);
        }
        super.setData(position,bean);
        if (cAdapter==null){
            // mData is handed over by reference here, so on this first bind it is the list the
            // adapter draws and that clicks read.
            cAdapter = new CommonAdapter<PoetryTypeBean> (mContext, R.layout.item_poetrytype,mData) {
                @Override
                public void convert(ViewHolder holder, PoetryTypeBean  s, int position) {
                    ImageView img=holder.getView(R.id.img_poetrytype);
                    // Each image is center-cropped before CornerTransform rounds it. The
                    // placeholder color covers loading and errors, and dontAnimate drops the
                    // fade-in.
                    Glide.with(mContext)
                            .load(UrlUtils.toAbsoluteUrl(s.getBackgroundImg()))
                            .transform(new CenterCrop(),new CornerTransform(mContext))
                            .error(R.color.img_placeholder)
                            .placeholder(R.color.img_placeholder)
                            .dontAnimate()
                            .into(img);

                }
            };
            cAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    if (mListener != null) {
                        // Looks the model up in the list the adapter currently shows, which is a
                        // prefix of the latest bound list.
                        mListener.onItemClick(view, position, cAdapter.getDatas().get(position));
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            // The decoration is added only once, since repeated calls would stack spacing.
            rtvPoetryType.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15.0F), true));
            rtvPoetryType.setAdapter(cAdapter);
        }else {
            // Later binds replace the adapter's contents in place instead of swapping in a new
            // list.
            cAdapter.getDatas().clear();
            cAdapter.getDatas().addAll(mData);
            cAdapter.notifyDataSetChanged();
        }
    }
}

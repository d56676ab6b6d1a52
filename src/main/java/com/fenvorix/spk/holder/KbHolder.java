/*
 * Fills one course item from a KbInfo: a Glide-loaded image, the name and an optional count label.
 * Each bind sets every view, so a recycled holder shows nothing left over from its previous item.
 */
package com.fenvorix.spk.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseHolder;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.utils.UrlUtils;

import widget.CornerTransform;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class KbHolder extends BaseHolder<KbInfo> {

    ImageView ic_item_kb_img;
    TextView tv_item_kbmc;
    TextView tv_item_kbnum;

    public KbHolder(View itemView) {
        super(itemView);

        ic_item_kb_img = itemView.findViewById(R.id.ic_item_kb_img);
        tv_item_kbmc = itemView.findViewById(R.id.tv_item_kbmc);
        tv_item_kbnum = itemView.findViewById(R.id.tv_item_kbnum);
    }

    @Override
    public void setData(int position, KbInfo bean) {
        super.setData(position, bean);
        // The image is center-cropped and then given rounded corners. The placeholder color shows
        // while loading and on error, and dontAnimate skips Glide's fade-in.
        Glide.with(mContext).load(UrlUtils.normalizeSlashes(bean.getImg()))
                .transform(new CenterCrop(),new CornerTransform(mContext,6))
                .error(R.color.img_placeholder)
                .placeholder(R.color.img_placeholder)
                .dontAnimate()
                .into(ic_item_kb_img);
        tv_item_kbmc.setText(bean.getName());
        // Null and empty counts both hide the label with GONE. A count of "12" shows 12 with the
        // fixed suffix appended.
        if (TextUtils.isEmpty(bean.getNum())){
            tv_item_kbnum.setVisibility(View.GONE);
        }else{
            tv_item_kbnum.setVisibility(View.VISIBLE);
            tv_item_kbnum.setText(bean.getNum()+"课时");
        }
    }
}

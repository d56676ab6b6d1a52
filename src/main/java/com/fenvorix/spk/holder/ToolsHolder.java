/*
 * Binds a row of three tool icons whose taps go to the base holder's mListener, and the bound
 * string itself is not shown. Each bind attaches new click handlers, which replace the old ones
 * when a view is recycled.
 */
package com.fenvorix.spk.holder;

import android.view.View;
import android.widget.ImageView;

import com.fenvorix.spk.R;
import app.adapter.BaseHolder;

/**
 * @Function: Module toolbar Holder
 */
public class ToolsHolder extends BaseHolder<String> {
    ImageView ivGkzt,ivGkzw,ivGsc;
    public ToolsHolder(View itemView) {
        super(itemView);
        ivGkzt = itemView.findViewById(R.id.iv_gkzt);
        ivGkzw = itemView.findViewById(R.id.iv_gkzw);
        ivGsc = itemView.findViewById(R.id.iv_gsc);
    }

    @Override
    public void init() {

    }

    @Override
    public void setData(int position, String data) {
        super.setData(position, data);
        // Each icon reports a fixed index (0, 1 or 2) and an empty string rather than the row
        // position. A tap does nothing while mListener is null.
        ivGkzt.setOnClickListener(v->{
            if(mListener!=null){
                mListener.onItemClick(ivGkzt,0,"");
            }
        });
        ivGkzw.setOnClickListener(v->{
            if(mListener!=null){
                mListener.onItemClick(ivGkzw,1,"");
            }
        });

        ivGsc.setOnClickListener(v->{
            if(mListener!=null){
                mListener.onItemClick(ivGsc,2,"");
            }
        });
    }

}

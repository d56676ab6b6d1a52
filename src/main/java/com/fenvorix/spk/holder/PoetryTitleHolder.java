/*
 * Binds a section title and sends taps on the more view to the shared listener.
 */
package com.fenvorix.spk.holder;

import android.view.View;
import android.widget.TextView;

import app.adapter.BaseHolder;

import com.fenvorix.spk.R;

public class PoetryTitleHolder extends BaseHolder<String > {

    TextView tvTitle;
    TextView tvMore;

    public PoetryTitleHolder(View itemView) {
        super(itemView);
        tvTitle=itemView.findViewById(R.id.poetry_title);
        tvMore=itemView.findViewById(R.id.tpoetry_type_more);
    }

    @Override
    public void init() {
    }

    @Override
    public void setData(int position, String bean) {
        super.setData(position, bean);
        tvTitle.setText(bean);
        // The click handler is replaced on each bind and always reports position 0 with a null
        // model, so the listener must accept a null model.
        tvMore.setOnClickListener(view->{
            if (mListener != null) {
                mListener.onItemClick(view, 0, null);
            }
        });

    }
}

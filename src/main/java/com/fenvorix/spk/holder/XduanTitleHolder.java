/*
 * Shows one title string: setData stores it in the base holder, then writes it into the single
 * text view found in the constructor.
 */
package com.fenvorix.spk.holder;

import android.view.View;
import android.widget.TextView;

import app.adapter.BaseHolder;

import com.fenvorix.spk.R;

public class XduanTitleHolder extends BaseHolder<String> {
    TextView tvName;

    public XduanTitleHolder(View itemView) {
        super(itemView);
        tvName=itemView.findViewById(R.id.xduantitlename);
    }

    @Override
    public void init() {

    }

    @Override
    public void setData(int position, String bean) {
        super.setData(position, bean);
        tvName.setText(bean);
    }
}

/*
 * Shows a plain string as a list row title, caching the text view once and setting its text on
 * each bind.
 */
package com.fenvorix.spk.holder;

import android.view.View;
import android.widget.TextView;

import com.fenvorix.spk.R;
import app.adapter.BaseHolder;

public class TitleHolder extends BaseHolder<String> {
    TextView tv_item_title_name;
    public TitleHolder(View itemView) {
        super(itemView);
        tv_item_title_name=itemView.findViewById(R.id.tv_item_title_name);
    }

    @Override
    public void init() {

    }

    @Override
    public void setData(int position, String data) {
        // The base class gets the position and data before the text changes.
        super.setData(position, data);
        tv_item_title_name.setText(data);
    }
}

/*
 * RecyclerView holder that finds child views by id in its item view and sets text on them,
 * returning itself so calls can chain.
 */
package com.fenvorix.spk.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        // Null text clears the view rather than leaving text from a recycled item.
        if(text!=null){
            textView.setText(text);
        }else {
            textView.setText("");
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = itemView;
        return (T) view.findViewById(viewId);
    }
}

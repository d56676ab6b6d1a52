/*
 * A RecyclerView holder that forwards taps and long presses on its whole item view to an
 * attachable listener, passing the position and data last stored by setData. Both handlers are
 * installed once in the constructor, so setListener and setData can be called on every bind
 * without registering again.
 */
package com.fenvorix.spk.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;

public class VBaseHolder<T> extends RecyclerView.ViewHolder {
  public View      mView;
  public Context   mContext;
  public ItemClickListener mListener;
  public T         mData;
  public int       position;
  public VBaseHolder(View view) {
    super(view);
    this.mView = view;
    init();
  }

  public void init() {
    mView.setOnClickListener(v -> {
      if (mListener != null) {
        mListener.onItemClick(mView, position, mData);
      }
    });

    mView.setOnLongClickListener(v -> {
      if (mListener != null) {
        mListener.onItemLongClick(mView, position, mData);
        return true;
      }
      // Returning false when no listener is set leaves the long press unconsumed.
      return false;
    });
  }

  public void setContext(Context mContext) {
    this.mContext = mContext;
  }

  public void setData(int position, T mData) {
    this.mData = mData;
    this.position = position;
  }

  public void setListener(ItemClickListener mListener) {
    this.mListener = mListener;
  }
}

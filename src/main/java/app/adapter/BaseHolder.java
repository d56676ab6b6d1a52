package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;

/**
 * Holder of one CourseListAdapter row (same role as com.fenvorix.spk.adapter.VBaseHolder): the row's data and
 * position, and the listener its click and long click report to.
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {
    public View mView;
    public Context mContext;
    public ItemClickListener mListener;
    public T mData;
    public int position;

    public BaseHolder(View itemView) {
        super(itemView);
        mView = itemView;
        mContext = itemView.getContext();
        init();
    }

    /**
     * Attaches the row's click and long click; a holder whose items handle their own clicks overrides it.
     */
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
            return false;
        });
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setData(int position, T data) {
        this.mData = data;
        this.position = position;
    }

    public void setListener(ItemClickListener listener) {
        mListener = listener;
    }
}

/*
 * A generic RecyclerView adapter over a list the caller owns. Subclasses supply the layout id,
 * holder construction and per-item binding, while this class inflates views, counts items and
 * routes item taps to an optional listener. onCreateViewHolder inflates getItemLayout(viewType)
 * and hands the view to createViewHolder. onBindViewHolder attaches a click handler and then
 * delegates to bindItem.
 */
package com.fenvorix.spk.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.annotations.NonNull;

import java.util.List;

public abstract class BaseAdapter<ItemType, VH extends BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * The list is stored by reference, not copied, so getItemCount and getData reflect whatever
     * the caller later does to it.
     */
    public List<ItemType> items;

    public BaseAdapter(List<ItemType> items) {
        this.items = items;
    }

    public OnItemClickListener<ItemType> itemClickListener;


    public BaseAdapter<ItemType, VH> setOnItemClickListener(OnItemClickListener<ItemType> listener) {
        this.itemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener<ItemType> {
        void onItemClick(int position, ItemType item);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        ItemType item = getData().get(position);
        // The item and position are captured at bind time, so a tap reports the values from the
        // last bind of this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView adds the view itself while the parent still
        // supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        return createViewHolder(viewType, itemView);
    }

    public List<ItemType> getData() {
        return items;
    }

    public abstract int getItemLayout(int viewType);

    public abstract VH createViewHolder(int viewType, View itemView);

    public abstract void bindItem(@NonNull VH holder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }


}

/*
 * Generic RecyclerView adapter over a list supplied by the caller. Subclasses give the layout for
 * each view type, build the holder and bind each item, and the adapter adds a whole-item click
 * listener that reports the position and the item. data must be non-null, since getItemCount reads
 * its size.
 */
package com.fenvorix.spk.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.annotations.NonNull;

import java.util.List;

public abstract  class BaseRecyclerAdapter<ItemType,VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public List<ItemType> data;
    public ItemClickListener<ItemType> itemClickListener;

    public BaseRecyclerAdapter( List<ItemType> data){
        this.data = data;
    }

    public abstract int getLayoutResId(int viewType);
    public abstract VH createViewHolder(int viewType, View view);
    public abstract void bindItem(@NonNull VH holder, int position);

    /**
     * The click listener is set before bindItem, so a subclass can still replace it there; each
     * bind replaces the listener left by the item the recycled holder showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
            // The position and item are read at click time, so an insert or remove without a
            // rebind still reports the current values.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = holder.getAdapterPosition();
                    if(null != itemClickListener && currentPosition != RecyclerView.NO_POSITION){
                        // Reads through getData(), so a subclass that overrides getData changes
                        // which list clicks report from.
                        itemClickListener.onItemClick(currentPosition,getData().get(currentPosition));
                    }
                }
            });

            bindItem(holder,position);
    }

    public List<ItemType> getData(){
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType),parent,false);
        return  createViewHolder(viewType,view);
    }

    /**
     * Returns this for chaining; the listener can be set or replaced at any time, because it is
     * read on each click.
     */
    public  BaseRecyclerAdapter<ItemType,VH>  setItemClickListener(ItemClickListener<ItemType> listener){
        itemClickListener = listener;
        return this;
    }

    public interface ItemClickListener<ItemType>{
        void onItemClick(int position, ItemType item);
    }
}

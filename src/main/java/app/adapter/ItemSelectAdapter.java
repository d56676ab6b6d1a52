/*
 * Shows a single-choice list of text rows, each with a score and an optional check mark.
 * selectedPosition is the only mutable state. A tap on an enabled row moves it, rebinds just the
 * old and new rows, and then notifies the listener. Disabled rows are drawn in gray and get no
 * click listener of their own. The checked flag comes from the immutable Item and is independent
 * of the selection.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.List;

public class ItemSelectAdapter extends RecyclerView.Adapter<ItemSelectAdapter.ItemHolder> {

    public final List<Item> items;

    /**
     * -1 means nothing is selected. setSelectedPosition changes this without any redraw, so the
     * caller must notify the adapter.
     */
    public int selectedPosition = -1;

    public final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Item item, int position);
    }

    /**
     * Row data. checked only toggles the check mark and has no link to the tap selection.
     */
    public static class Item {
        public final String text;
        public final int score;
        public final boolean disabled;
        public final boolean checked;

        public Item(String text, int score, boolean disabled, boolean checked) {
            this.text = text;
            this.score = score;
            this.disabled = disabled;
            this.checked = checked;
        }
    }

    public ItemSelectAdapter(List<Item> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Item item = items.get(position);
        // Gray used for disabled text, and for a disabled row's score when that row is not
        // selected.
        int color = Color.parseColor("#AAAAAA");
        holder.titleView.setText(item.text);
        holder.numberView.setText(String.valueOf(item.score));
        holder.checkView.setVisibility(item.checked ? View.VISIBLE : View.GONE);

        if (item.disabled) {
            holder.titleView.setTextColor(color);
            holder.numberView.setTextColor(color);
            holder.itemView.setClickable(false);
        } else {
            holder.titleView.setTextColor(Color.BLACK);
            holder.itemView.setOnClickListener(view -> {
                // The position is read at tap time instead of being captured at bind. -1 means the
                // holder no longer maps to data, so the tap is ignored.
                int holderPosition = holder.getAdapterPosition();
                if (holderPosition == -1) {
                    return;
                }

                int previousPosition = selectedPosition;
                selectedPosition = holderPosition;
                // Both rows are rebound so the old one loses the highlight and the new one gains
                // it; with nothing selected before, only the new row refreshes. Example: moving
                // from row 1 to row 3 rebinds rows 1 and 3.
                if (previousPosition != -1) {
                    notifyItemChanged(previousPosition);
                }
                notifyItemChanged(selectedPosition);

                if (listener != null) {
                    listener.onItemClick(items.get(holderPosition), holderPosition);
                }
            });
        }

        // The selected row shows its score in white on the correct drawable, even when the row is
        // disabled. Other rows clear the background by passing resource 0.
        if (position == selectedPosition) {
            holder.numberView.setBackgroundResource(R.drawable.correct);
            holder.numberView.setTextColor(Color.WHITE);
        } else {
            holder.numberView.setBackgroundResource(0);
            holder.numberView.setTextColor(item.disabled ? color : Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView numberView;
        public View checkView;

        public ItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_select_title);
            numberView = view.findViewById(R.id.item_select_number);
            checkView = view.findViewById(R.id.item_select_yes);
        }
    }
}

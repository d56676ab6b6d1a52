/*
 * Single-choice list of strings for a RecyclerView: one index is highlighted, and tapping another
 * row moves the highlight and reports the new index to the listener. select moves the highlight
 * from code without notifying the listener.
 */
package welvevik;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    /**
     * Kept as passed in, without copying; changes to the list need a matching notify call.
     */
    public final List<String> items;
    /**
     * Index of the highlighted row; starts at the first row.
     */
    public int selected = 0;
    public OnItemSelectedListener listener;

    public ItemAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade, parent, false);
        return new ItemHolder(itemView);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.label.setText(items.get(position));
        if (position == selected) {
            // Both branches set a color because a recycled row would otherwise keep its previous
            // color.
            holder.label.setTextColor(0xff1bbb43);
        } else {
            holder.label.setTextColor(0xffffffff);
        }
        holder.itemView.setOnClickListener(v -> {
            // Tapping the row that is already selected does nothing; otherwise the old and the new
            // row are redrawn so only one stays highlighted.
            if (selected != holder.getBindingAdapterPosition()) {
                notifyItemChanged(selected);
                selected = holder.getBindingAdapterPosition();
                notifyItemChanged(selected);
                if (listener != null) {
                    listener.onItemSelected(selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unlike a tap, this does not call the listener; it redraws the old and the new row.
     */
    public void select(int position) {
        notifyItemChanged(selected);
        selected = position;
        notifyItemChanged(selected);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}

/*
 * Renders a RecyclerView grid of question cells, each with an icon chosen by the item's state and
 * a label built from its index. The highlight is stored as an adapter position, and
 * setSelectedPosition rebinds both the old and the new cell. Clicks report the item's real index
 * instead, so callers must map it back to a position before selecting. parseType turns a type
 * string into the same state codes.
 */
package app.ui.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.List;

public class NumberGridAdapter extends RecyclerView.Adapter<NumberGridAdapter.ViewHolder> {

    // 数据源：index 真实题目位置，state 题目状态
    public List<Item> items;
    /**
     * This is an adapter position, not a question index; it starts on the first cell.
     */
    public int selectedPosition = 0;

    // 点击监听
    public interface OnItemClickListener {
        void onItemClick(int realIndex);
    }
    public OnItemClickListener listener;

    public NumberGridAdapter(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        public final int index; // 真实题目位置
        public final int state; // 题目状态：1、2 或其他

        public Item(int realIndex, int state) {
            this.index = realIndex;
            this.state = state;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_number_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against a null list or a position past the end; getItemCount also reports 0 when
        // items is null.
        if (items == null || position >= items.size()) return;

        Item item = items.get(position);
        boolean isSelected = (position == selectedPosition);

        // 设置背景和图标
        switch (item.state) {
            // State 1 shows the check icon; 2 and any other value both show the star and differ
            // only in background.
            case 1:
                holder.iconView.setBackgroundResource(R.drawable.shape_item_bg);
                holder.iconView.setImageResource(R.drawable.ic_ok);
                break;
            case 2:
                holder.iconView.setBackgroundResource(R.drawable.shape_single_star_bg);
                holder.iconView.setImageResource(R.drawable.ic_star);
                break;
            default:
                holder.iconView.setBackgroundResource(R.drawable.shape_wave_bg);
                holder.iconView.setImageResource(R.drawable.ic_star);
                break;
        }

        // The label is one-based, so an item with index 4 displays as question 5 through
        // question_format.
        holder.labelView.setText(
                holder.labelView.getContext()
                        .getString(R.string.question_format, item.index + 1)
        );
        // The selected cell gets dark grey and the others light grey; a rebind from
        // setSelectedPosition swaps the colours.
        if (isSelected) {
            holder.labelView.setTextColor(0xFF333333);
        } else {
            holder.labelView.setTextColor(0xFF999999);
        }

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still receives clicks;
            // when it is null, clicks do nothing.
            if (listener != null) {
                listener.onItemClick(item.index); // 只回调点击的题号
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 设置点击监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // 设置选中高亮
    public void setSelectedPosition(int position) {
        // The old position is saved first so that both cells are redrawn; moving from 2 to 5
        // rebinds cells 2 and 5.
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView labelView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            labelView = itemView.findViewById(R.id.label);
        }
    }
    /**
     * Trims the input and maps exactly "1" to 1 and "2" to 2; null, empty or any other text gives
     * 0, so " 2 " gives 2 but "02" gives 0.
     */
    public static int parseType(String type) {
        if (type == null || type.isEmpty()) {
            return 0;
        }

        switch (type.trim()) {
            case "1": {
                return 1;
            }
            case "2": {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }
}

/*
 * Shows numbered question cells, each with an icon whose background shows the answer state.
 * parseStatus turns raw state strings into the status codes that AnswerStatusItem holds. A tap
 * reports the item's question index to the listener. The highlighted cell is tracked by adapter
 * position in selectedIndex, and setSelectedIndex moves it by redrawing the old row and the new
 * row.
 */
package com.fenvorix.spk.mvp.synpractice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.List;

public class AnswerStatusAdapter extends RecyclerView.Adapter<AnswerStatusAdapter.AnswerStatusViewHolder> {

    public interface QuestionClickListener {
        void onQuestionSelected(int index);
    }

    public static class AnswerStatusItem {
        public final int index;
        public final int status;

        public AnswerStatusItem(int index, int status) {
            this.index = index;
            this.status = status;
        }
    }

    /**
     * Null or empty input gives 0. A trimmed "1" or "2" gives 1 or 2, so " 2 " yields 2. Anything
     * else, such as "3", gives 0.
     */
    public static int parseStatus(String state) {
        if (state == null || state.isEmpty()) {
            return 0;
        }
        switch (state.trim()) {
            case "1":
                return 1;
            case "2":
                return 2;
            default:
                return 0;
        }
    }

    public static class AnswerStatusViewHolder extends RecyclerView.ViewHolder {
        public ImageView statusIcon;
        public TextView numberText;

        public AnswerStatusViewHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(R.id.status_icon);
            numberText = itemView.findViewById(R.id.question_number);
        }
    }

    public List<AnswerStatusItem> items;
    public int selectedIndex = 0;
    public QuestionClickListener listener;

    public AnswerStatusAdapter(List<AnswerStatusItem> items) {
        this.items = items;
    }

    public void setQuestionClickListener(QuestionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both the previous position and the new one are notified, so the old row loses its dark text
     * and the new row gets it. If the index is unchanged, the same row is rebound twice.
     */
    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(old);
        notifyItemChanged(selectedIndex);
    }

    @NonNull
    @Override
    public AnswerStatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_status, parent, false);
        return new AnswerStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerStatusViewHolder holder, int position) {
        // A position past the end of the list leaves the row untouched instead of throwing.
        if (items == null || position >= items.size()) {
            return;
        }
        AnswerStatusItem item = items.get(position);
        // Selection compares the adapter position, while the label and the click use item.index,
        // so the two match only when items are stored in index order.
        boolean isSelected = position == selectedIndex;

        // Set status icon background based on status
        switch (item.status) {
            case 1:
                holder.statusIcon.setBackgroundResource(R.drawable.bg_status_correct);
                holder.statusIcon.setImageResource(2131755087);
                break;
            case 2:
                holder.statusIcon.setBackgroundResource(R.drawable.bg_status_wrong);
                holder.statusIcon.setImageResource(2131755166);
                break;
            default:
                holder.statusIcon.setBackgroundResource(R.drawable.bg_status_not_done);
                holder.statusIcon.setImageResource(2131755166);
                break;
        }

        // Set question number text
        holder.numberText.setText("第" + (item.index + 1) + "题");

        // Selected style
        if (isSelected) {
            holder.numberText.setTextColor(0xFF333333);
        } else {
            holder.numberText.setTextColor(0xFF999999);
        }

        // Forward the tapped question index to the listener
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onQuestionSelected(item.index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

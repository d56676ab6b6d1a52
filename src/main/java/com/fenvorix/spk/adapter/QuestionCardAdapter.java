/*
 * Draws an answer sheet of numbered cards, one per entry in a Boolean list, where true shows the
 * answered style and anything else shows the empty style. The constructor keeps the list reference
 * it is given, so a caller that edits that list sees the change on the next rebind. An optional
 * listener receives the index of a tapped card.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.List;

public class QuestionCardAdapter extends RecyclerView.Adapter<QuestionCardAdapter.CardViewHolder> {

    /**
     * A null list yields zero items instead of an error.
     */
    public final List<Boolean> answers;
    public OnItemClickListener listener;

    public QuestionCardAdapter(List<Boolean> answers) {
        this.answers = answers;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_question_card, null);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        TextView textView = holder.itemView.findViewById(com.fenvorix.spk.R.id.tv_number);
        // Labels are one-based, so position 0 shows 1.
        textView.setText(String.valueOf(position + 1));
        // Guards against a null list or one shorter than the bound position; such a card draws in
        // the empty style.
        if (answers!=null && position < answers.size() && answers.get(position)) {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            textView.setBackgroundResource(R.drawable.bg_card_answered);
        } else {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.question_gray));
            textView.setBackgroundResource(R.drawable.bg_card_empty);
        }
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps. With none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }
}

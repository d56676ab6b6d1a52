/*
 * Draws a result sheet of numbered cards from a list of integer states, reusing the question card
 * layout, with no tap handling. Each state picks the text color and background: 1 gives the
 * answered look, 2 the wrong look, and any other value the empty look.
 */
package com.fenvorix.spk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.List;

public class QuestionResultAdapter extends RecyclerView.Adapter<QuestionResultAdapter.ResultViewHolder> {

    /**
     * Held by reference. A null list reports zero items, so onBindViewHolder is never asked to
     * read from it.
     */
    public final List<Integer> results;

    public QuestionResultAdapter(List<Integer> results) {
        this.results = results;
    }

    @Override
    public ResultViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(),R.layout.item_question_card,null);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ResultViewHolder holder, final int position) {
        TextView textView = holder.itemView.findViewById(com.fenvorix.spk.R.id.tv_number);
        // Labels are one-based, so position 4 shows 5.
        textView.setText(String.valueOf(position + 1));
        // Example: results [1, 2, 0] bind as answered, wrong, then empty. A 3 would also draw
        // empty, since only 1 and 2 are matched.
        int state = results.get(position);
        if (state == 1) {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            textView.setBackgroundResource(R.drawable.bg_card_answered);
        } else if (state == 2) {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
            textView.setBackgroundResource(R.drawable.bg_card_wrong);
        } else {
            textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.question_gray));
            textView.setBackgroundResource(R.drawable.bg_card_empty);
        }
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public ResultViewHolder(View itemView) {
            super(itemView);
        }
    }
}

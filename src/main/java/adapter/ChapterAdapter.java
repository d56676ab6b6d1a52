/*
 * Flattens a two-level chapter tree into one RecyclerView list: setData walks each chapter and
 * appends it at level 0, then its sections at level 1, into two parallel lists. onBindViewHolder
 * reads both lists at the same position to draw chapters bold with no indent, or sections indented
 * with the action label shown. Clicks go through the listener field, which is read when the row is
 * tapped.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters of a textbook for OnlinePracticeActivity: each chapter row followed by its sections,
 * indented. A tap on any row hands its ChapterInfo to the listener.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterHolder> {

    public interface OnChapterClickListener {
        void onChapterClick(ChapterInfo chapter);
    }

    /**
     * rows and levels always have the same length and share indexes; setData is the only method
     * here that fills them, so adding to one without the other would break onBindViewHolder.
     */
    public final List<ChapterInfo> rows = new ArrayList<>();
    public final List<Integer> levels = new ArrayList<>();
    public OnChapterClickListener listener;

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only one level of subList is flattened, and a null chapters list just empties the adapter.
     * Example: chapter A with sections A1 and A2, then chapter B with a null subList, gives rows
     * A, A1, A2, B with levels 0, 1, 1, 0.
     */
    public void setData(List<ChapterInfo> chapters) {
        rows.clear();
        levels.clear();
        if (chapters != null) {
            for (ChapterInfo chapter : chapters) {
                rows.add(chapter);
                levels.add(0);
                if (chapter.getSubList() != null) {
                    for (ChapterInfo section : chapter.getSubList()) {
                        rows.add(section);
                        levels.add(1);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        ChapterInfo chapter = rows.get(position);
        // Level 1 marks a section; every other row is drawn as a chapter.
        boolean section = levels.get(position) == 1;
        holder.nameView.setText(chapter.getName());
        holder.nameView.setPadding(section ? holder.indent : 0, 0, 0, 0);
        // Holders are recycled, so padding, bold and the action label's visibility are set on
        // every bind, in both states, to clear what the previous row left.
        holder.nameView.getPaint().setFakeBoldText(!section);
        holder.actionView.setVisibility(section ? View.VISIBLE : View.GONE);
        // The lambda reads listener at tap time, so a listener set after binding still gets the
        // click.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChapterClick(chapter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class ChapterHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView actionView;
        public final int indent;

        public ChapterHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_chapter_name);
            actionView = itemView.findViewById(R.id.tv_chapter_action);
            // 16 dp turned into pixels and rounded; at density 2.75 that is 44 px.
            indent = Math.round(16 * itemView.getResources().getDisplayMetrics().density);
        }
    }
}

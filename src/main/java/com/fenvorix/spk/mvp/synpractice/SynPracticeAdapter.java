/*
 * Renders chapters as expandable rows: each row has a header and a container of sub-chapter rows,
 * filled only while that chapter is expanded. Tapping a header flips the chapter's expanded flag
 * and rebinds that one position, so the sub rows are rebuilt on the next bind. Tapping a sub row's
 * action view hands that sub-chapter to the registered listener. Expansion state lives on the
 * ChapterInfo objects in the shared list rather than in the holders, so it survives view
 * recycling.
 */
package com.fenvorix.spk.mvp.synpractice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.ChapterInfo;

import java.util.List;

public class SynPracticeAdapter extends RecyclerView.Adapter<SynPracticeAdapter.ChapterViewHolder> {

    /**
     * Held by reference and not copied, so a caller that changes this list must notify the adapter
     * itself.
     */
    public List<ChapterInfo> chapters;
    /**
     * Optional; while it is null, taps on sub rows do nothing.
     */
    public OnChapterClickListener listener;

    public SynPracticeAdapter(List<ChapterInfo> chapters) {
        this.chapters = chapters;
    }

    public interface OnChapterClickListener {
        void onChapterClick(ChapterInfo chapter);
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chapter, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        ChapterInfo chapter = chapters.get(position);
        holder.titleView.setText(chapter.getName());
        
        // 设置展开/收缩图标
        updateExpandIcon(holder.arrowView, chapter.isExpanded());
        
        // 设置子项容器的可见性
        holder.subItemContainer.setVisibility(chapter.isExpanded() ? View.VISIBLE : View.GONE);
        
        // 清空之前的子项
        // Every bind starts from an empty container, so a recycled holder never keeps another
        // chapter's sub rows, whether or not this chapter has a sub-list.
        holder.subItemContainer.removeAllViews();
        // Sub rows are built only for an expanded chapter with a non-null sub-list; an empty
        // sub-list leaves the container visible but empty.
        if (chapter.isExpanded() && chapter.getSubList() != null) {
            // 动态创建子项
            for (ChapterInfo subChapter : chapter.getSubList()) {
                // Inflated with the container as parent so layout params apply, but not attached
                // (false), because addView below attaches it.
                View subItemView = LayoutInflater.from(holder.itemView.getContext())
                        .inflate(R.layout.item_chapter_sub, holder.subItemContainer, false);
                
                TextView subTitleView = subItemView.findViewById(R.id.tv_sub_title);
                TextView actionView = subItemView.findViewById(R.id.tv_action);
                
                subTitleView.setText(subChapter.getName());
                
                // 设置子项点击事件
                actionView.setOnClickListener(v -> {
                    // The listener is read at click time, so one set after this bind still
                    // receives the tap.
                    if (listener != null) {
                        listener.onChapterClick(subChapter);
                    }
                });
                
                holder.subItemContainer.addView(subItemView);
            }
        }
        
        // 设置整个章节项的点击事件
        holder.header.setOnClickListener(v -> {
            // Position is read at click time rather than captured from the bind, since the row may
            // have moved; NO_POSITION means the holder no longer maps to an item, so the tap is
            // dropped.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                ChapterInfo clickedChapter = chapters.get(pos);
                clickedChapter.setExpanded(!clickedChapter.isExpanded());
                // Rebinding just this item re-runs onBindViewHolder, which updates the arrow, the
                // container visibility and the sub rows together.
                notifyItemChanged(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return chapters == null ? 0 : chapters.size();
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    public final void updateExpandIcon(ImageView arrowView, boolean isExpanded) {
        if (isExpanded) {
            arrowView.setImageResource(R.drawable.ic_expand_less);
        } else {
            arrowView.setImageResource(R.drawable.ic_expand_more);
        }
    }

    /**
     * Looks up the four views once per inflated item_chapter layout so each bind reuses them.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout header;
        public TextView titleView;
        public ImageView arrowView;
        public LinearLayout subItemContainer;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.layout_header);
            titleView = itemView.findViewById(R.id.tv_title);
            arrowView = itemView.findViewById(R.id.iv_arrow);
            subItemContainer = itemView.findViewById(R.id.layout_sub_items);
        }
    }
}

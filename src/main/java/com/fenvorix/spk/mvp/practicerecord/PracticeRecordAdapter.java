package com.fenvorix.spk.mvp.practicerecord;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.PracticeRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class PracticeRecordAdapter extends RecyclerView.Adapter<PracticeRecordAdapter.PracticeRecordViewHolder> {
    /**
     * Reacts to practice-history row taps and bridges them to the Fragment
     * level which opens the selected exercise session.
     */
    public interface ItemClickListener {
        void onRecordSelected(PracticeRecordInfo record);
    }

    /**
     * Holds one practice-history row.
     * 
     * Its fields bind the section title together with the row container used by
     * the click binding.
     */
    public static class PracticeRecordViewHolder extends RecyclerView.ViewHolder {
        /**
         * Creates the holder and caches the row title and click area.
         *
         * @param itemView root row view
         */
        public PracticeRecordViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_video_title);
            contentView = itemView.findViewById(R.id.item_content);
        }

        /** Row title view that shows the practiced section name. */
        public TextView titleView;
        /** Row container that receives the tap listener. */
        public View contentView;
    }

    /** Row data displayed by the practice-history list. */
    public List<PracticeRecordInfo> items;
    /** Click listener used to forward selected records to the Fragment layer. */
    public ItemClickListener listener;

    /**
     * Creates the adapter and stores the current page items.
     *
     * @param resultDAOList current page of practice records
     */
    public PracticeRecordAdapter(List<PracticeRecordInfo> resultDAOList) {
        // A null list becomes a new empty list, so items is never null after construction.
        // Otherwise the caller's list reference is kept, so later changes to that list show after
        // a notify call.
        items = resultDAOList==null?new ArrayList<>():resultDAOList;
    }

    /**
     * Registers the Fragment listener that handles opening a selected record.
     *
     * @param listener listener reacting to row clicks
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards a row tap to the registered listener, if any.
     */
    public final void notifyItemClicked(PracticeRecordInfo record, View view) {
        // Taps made before a listener is registered are dropped.
        if (listener != null) {
            listener.onRecordSelected(record);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PracticeRecordViewHolder holder, int position) {
        PracticeRecordInfo record = items.get(position);
        holder.titleView.setText(record.getSectionName());
        // The lambda captures the record at this position. Rebinding the holder replaces the
        // listener with one for the new row.
        holder.contentView.setOnClickListener(view -> notifyItemClicked(record, view));
    }

    @NonNull
    @Override
    public PracticeRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practice_record, parent, false);
        return new PracticeRecordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }
}

/*
 * A single-selection tab strip that shows each title in a view_tab row, tinting the selected one
 * green and the rest white. selectedPosition is the only selection state. A tap on another tab or
 * a call to setSelectedPosition repaints the old and new rows through notifyItemChanged, but only
 * taps notify the OnTabSelectedListener.
 */
package com.fenvorix.spk.doubao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.List;

public class CameraTabAdapter extends RecyclerView.Adapter<CameraTabAdapter.TabViewHolder> {
  public final List<String> tabTitles;
  /**
   * Starts at 0, so the first tab is highlighted before any tap.
   */
  public int selectedPosition = 0;
  public OnTabSelectedListener listener;

  public interface OnTabSelectedListener {
    void onTabSelected(int position);
  }

  public CameraTabAdapter(List<String> titles) {
    this.tabTitles = titles;
  }

  @NonNull
  @Override
  public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tab, parent, false);
    return new TabViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
    holder.titleView.setText(tabTitles.get(position));

    if (position == selectedPosition) {
      holder.titleView.setTextColor(0xff1bbb43);
    } else {
      holder.titleView.setTextColor(0xffffffff);
    }

    holder.itemView.setOnClickListener(v -> {
      // The position is read at tap time rather than captured at bind time, so it stays correct
      // after rows shift. Tapping the tab that is already selected does nothing.
      if (selectedPosition != holder.getBindingAdapterPosition()) {
        // The old index must be refreshed before it is overwritten. For example, moving from 0 to
        // 2 refreshes row 0 and then row 2.
        notifyItemChanged(selectedPosition);
        selectedPosition = holder.getBindingAdapterPosition();
        notifyItemChanged(selectedPosition);
        if (listener != null) {
          listener.onTabSelected(selectedPosition);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return tabTitles.size();
  }

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  public static class TabViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TabViewHolder(@NonNull View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.tab_text);
    }
  }


  /**
   * Unlike a tap, this never calls the listener.
   */
  public void setSelectedPosition(int i) {
    notifyItemChanged(selectedPosition);
    selectedPosition = i;
    notifyItemChanged(selectedPosition);
  }
}

package app.listener;

import android.view.View;

/**
 * Click and long click on one item of a CourseListAdapter row (BaseHolder).
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T data);

    void onItemLongClick(View view, int position, T data);
}

/*
 * Shows a month calendar in a bottom sheet and reports the day the user taps. The constructor sets
 * the starting selection and the month shown, and show() inflates the layout and wires the month
 * buttons. Every change (month step, day tap, refresh) rebuilds the whole 42-cell grid through
 * renderCalendar(). Days after today are greyed out and cannot be tapped. Today, and any date
 * whose yyyy-MM-dd text is in markedDates, gets a dot. setMarkedDates only stores the list, so on
 * an open sheet refresh() is what makes new marks appear.
 */
package app.homebook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvorix.spk.R;
import com.fenvorix.spk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarPopup {

    public final Context context;
    public final OnDateSelectedListener listener;
    public BottomSheetDialog dialog;

    public Calendar displayedMonth = Calendar.getInstance(); // Current month shown in calendar
    public Calendar selectedDate = Calendar.getInstance(); // Currently selected date
    /**
     * Captured once when the object is created and never updated, so every future and today check
     * during the popup's lifetime compares against this moment.
     */
    public final Calendar today = Calendar.getInstance();

    // Callback to receive selected date
    public interface OnDateSelectedListener {

        void onDateSelected(int year, int month, int day);
    }

    // Views
    public TextView monthTitle;
    public GridLayout dayGrid;
    public TextView prevMonthButton;
    public TextView nextMonthButton;

    /**
     * Matched as exact strings against formatDate output, so entries must use zero-padded month
     * and day with a 1-based month.
     */
    public List<String> markedDates = new ArrayList<>();


    /**
     * The initial date is cloned, so selecting days and stepping months never changes the caller's
     * Calendar. The shown month starts at the selected date's month.
     */
    public CalendarPopup(Context context, Calendar initialDate, OnDateSelectedListener listener) {
        this.context = context;
        this.listener = listener;

        // Default to today
        this.selectedDate = initialDate != null ? (Calendar) initialDate.clone() : Calendar.getInstance();
        this.displayedMonth = (Calendar) this.selectedDate.clone();
    }

    public void show() {
        try {
            BottomSheetDialog sheetDialog = new BottomSheetDialog(this.context, R.style.AppSheetStyle);
            this.dialog = sheetDialog;

            LayoutInflater inflater = LayoutInflater.from(this.context);
            View calendarView = inflater.inflate(R.layout.popup_study_calendar, null);

            // The sheet is 55% of the screen height, and the peek height is set to the same value
            // so it opens at that full size instead of partly collapsed.
            int height = (int) (this.context.getResources().getDisplayMetrics().heightPixels * 0.55f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, height);

            calendarView.setLayoutParams(params);
            sheetDialog.setContentView(calendarView);
            sheetDialog.getBehavior().setPeekHeight(height);

            this.monthTitle = calendarView.findViewById(R.id.tv_month_title);
            this.dayGrid = calendarView.findViewById(R.id.grid_days);

            this.prevMonthButton = calendarView.findViewById(R.id.btn_prev_month);
            this.nextMonthButton = calendarView.findViewById(R.id.btn_next_month);

            this.prevMonthButton.setOnClickListener(this::onPrevMonth);

            this.nextMonthButton.setOnClickListener(this::onNextMonth);

            this.renderCalendar();
            sheetDialog.show();
        } catch (Exception ex) {

            LogUtils.logInfo("SPK_ERROR", "StudyCalendarPopup show error: " + ex.getMessage());
        }
    }

    /**
     * Works when the sheet is already closed. Clearing dialog makes later calls do nothing until
     * show() creates a new one.
     */
    public void dismiss() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        this.dialog = null;

    }


    /**
     * Re-renders with the current markedDates and selection, for example after setMarkedDates
     * while the sheet is open.
     */
    public void refresh() {

        this.renderCalendar();
    }

    public void setMarkedDates(List<String> dates) {

        this.markedDates = dates == null ? new ArrayList<>() : dates;

    }

    public final void renderCalendar() {

        // Before show() has inflated the layout, dayGrid is null and this returns, so render
        // requests made earlier only take effect once show() renders.
        if (this.dayGrid == null || this.context == null) return;
        this.dayGrid.removeAllViews();

        // Title: "2026年5月"
        int year = this.displayedMonth.get(Calendar.YEAR);
        int month = this.displayedMonth.get(Calendar.MONTH) + 1;
        this.monthTitle.setText(String.format(Locale.CHINA, "%d年%d月", year, month));

        // Disable forward button only when viewing current month
        boolean isCurrentMonth = year == today.get(Calendar.YEAR) && this.displayedMonth.get(Calendar.MONTH) == this.today.get(Calendar.MONTH);
        TextView nextBtn = this.nextMonthButton;
        if (nextBtn != null) {

            nextBtn.setEnabled(!isCurrentMonth);

            nextBtn.setTextColor(isCurrentMonth ? Color.parseColor("#CCCCCC") : Color.BLACK);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int darkGray = Color.parseColor("#AAAAAA");

        // Render 42 cells (6 weeks x 7 days) to fill the grid like a standard calendar
        Calendar firstDay = (Calendar) this.displayedMonth.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);

        // Sunday = 1 in Calendar.DAY_OF_WEEK, offset = (firstDayOfWeek - 1) cells before day 1
        int firstDayOfWeek = firstDay.get(Calendar.DAY_OF_WEEK) - 1;
        int daysInMonth = this.displayedMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 42 cells cover every month. The longest case is a 31-day month starting on Saturday
        // (offset 6), which ends at cell 36.
        for (int i = 0; i < 42; i++) {
            View cell = inflater.inflate(R.layout.item_calendar_day, this.dayGrid, false);
            // Weight 1 on both row and column spreads the cells evenly over the grid.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            this.dayGrid.addView(cell, params);

            TextView tvDay = cell.findViewById(R.id.tv_day);
            View dot = cell.findViewById(R.id.iv_dot);

            int dayNum = i - firstDayOfWeek + 1;

            // INVISIBLE keeps the blank cell's space, so the real days stay in their weekday
            // columns.
            if (dayNum < 1 || dayNum > daysInMonth) {

                tvDay.setVisibility(android.view.View.INVISIBLE);
                dot.setVisibility(android.view.View.GONE);
                cell.setClickable(false);

                continue;

            }

            tvDay.setText(String.valueOf(dayNum));

            // Each cell gets its own clone, so the click lambda captures this cell's date rather
            // than one object changed by later iterations.
            Calendar cellDate = (Calendar) this.displayedMonth.clone();
            cellDate.set(Calendar.DAY_OF_MONTH, dayNum);

            // Compares calendar dates only, ignoring the time of day.
            boolean isFuture = cellDate.get(Calendar.YEAR) > this.today.get(Calendar.YEAR) || (cellDate.get(Calendar.YEAR) == this.today.get(Calendar.YEAR) && cellDate.get(Calendar.DAY_OF_YEAR) > this.today.get(Calendar.DAY_OF_YEAR));

            boolean isToday = cellDate.get(Calendar.YEAR) == this.today.get(Calendar.YEAR) && cellDate.get(Calendar.DAY_OF_YEAR) == this.today.get(Calendar.DAY_OF_YEAR);

            boolean isSelected = cellDate.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && cellDate.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR);

            // Example: for month index 2 and day 5, formatDate yields the year followed by -03-05,
            // and that exact text is looked up.
            boolean isMarked = this.markedDates.contains(formatDate(cellDate));


            // The future check runs first, so a selected date after today is shown grey without
            // the selected background.
            if (isFuture) {
                tvDay.setTextColor(darkGray);
                cell.setClickable(false);
            } else if (isSelected) {
                tvDay.setBackgroundResource(R.drawable.bg_cal_selected);
                tvDay.setTextColor(Color.WHITE);
            } else {
                tvDay.setTextColor(Color.BLACK);
            }


            if (isToday || isMarked) {

                dot.setVisibility(android.view.View.VISIBLE);
            }

            // Setting a listener would make future cells clickable again
            if (!isFuture) {
                cell.setOnClickListener(view -> this.onDayClicked(cellDate, dayNum, view));
            }

        }
    }


    public static String formatDate(Calendar c) {
        return String.format(Locale.CHINA, "%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Stores the tapped date and redraws so the highlight moves. It then hands the listener a
     * 1-based month and closes the sheet.
     */
    public final void onDayClicked(Calendar cellDate, int day, View v) {

        this.selectedDate = cellDate;
        this.renderCalendar();

        if (this.listener != null) {
            listener.onDateSelected(cellDate.get(Calendar.YEAR), cellDate.get(Calendar.MONTH) + 1, day);
        }

        dismiss();

    }


    /**
     * Calendar.add carries the year across January and December and clamps the day, for example
     * the 31st becomes the 30th in a 30-day month. renderCalendar replaces the day for each cell
     * anyway.
     */
    public final void onPrevMonth(View v) {
        this.displayedMonth.add(Calendar.MONTH, -1);
        this.renderCalendar();
    }

    public final void onNextMonth(View v) {
        this.displayedMonth.add(Calendar.MONTH, 1);
        this.renderCalendar();
    }

}

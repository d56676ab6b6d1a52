/*
 * Shows one Monday-to-Sunday week of day cells between two arrows, limited to a start and end
 * date. weekStart holds the Monday of the shown week; the arrows shift it by seven days and call
 * render, which rebuilds every cell from weekStart, the range and the selected date. A tap on an
 * in-range cell stores its date as selected, redraws, then reports the date to the listener.
 * setDateRange resets both the range and the selection to its end, so it must be called again
 * whenever the allowed dates change.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One week (Monday to Sunday) of day cells between two arrows that page by week. A tap on a day inside the date range
 * selects it and reports it as yyyy-MM-dd; the week of the range's end (today) is shown first, with its last day
 * selected.
 */
public class WeekCalendarView extends LinearLayout {

    public interface OnTimeClickListener {
        void onTimeClick(String date);
    }

    private static final String[] WEEKDAYS = {"一", "二", "三", "四", "五", "六", "日"};
    /**
     * Range checks compare these strings rather than Calendars; that works because the zero-padded
     * yyyy-MM-dd form sorts in the same order as the dates, for example "2023-09-30" <
     * "2023-10-01".
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final TextView previous;
    private final TextView next;
    private final TextView[] days = new TextView[7];
    /**
     * Both ends default to the moment of construction, so before setDateRange only today can be
     * picked.
     */
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();
    /**
     * Monday of the week on screen; the arrow listeners change this Calendar in place.
     */
    private Calendar weekStart;
    /**
     * Kept as a formatted date string so render can match it against each cell with equals.
     */
    private String selected;
    private OnTimeClickListener listener;

    public WeekCalendarView(Context context) {
        this(context, null);
    }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The arrows are created before the day cells and added around them, so the row reads
        // arrow, seven days, arrow.
        previous = arrow("‹", -7);
        addView(previous);
        for (int i = 0; i < 7; i++) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setPadding(0, dp(6), 0, dp(6));
            day.setTextSize(13);
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            days[i] = day;
        }
        next = arrow("›", 7);
        addView(next);
        // Must come after both arrows and all seven cells exist, because render writes to all of
        // them.
        setDateRange(start, end);
    }

    private TextView arrow(String text, int step) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setTextSize(22);
        arrow.setPadding(dp(10), 0, dp(10), 0);
        arrow.setOnClickListener(v -> {
            // Minus 7 goes back one week and plus 7 goes forward; a disabled arrow gets no clicks,
            // so the shown week never moves wholly outside the range.
            weekStart.add(Calendar.DAY_OF_MONTH, step);
            render();
        });
        return arrow;
    }

    private int dp(int dp) {
        // Converts dp to pixels and rounds half up, e.g. 6dp at density 2.75 is 16.5 + 0.5, which
        // truncates to 17.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Days before start or after end can't be picked; shows the week of end and selects end. */
    public void setDateRange(Calendar start, Calendar end) {
        this.start = (Calendar) start.clone();
        this.end = (Calendar) end.clone();
        selected = format.format(end.getTime());
        weekStart = (Calendar) end.clone();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 turns it into days
        // since Monday. For example, Wednesday (4) gives 2, so the date moves back two days to
        // Monday, and Sunday (1) gives 6, so it moves back to the Monday before it.
        int offset = (weekStart.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        weekStart.add(Calendar.DAY_OF_MONTH, -offset);
        render();
    }

    public void setOnTimeClickListener(OnTimeClickListener listener) {
        this.listener = listener;
    }

    private void render() {
        Calendar day = (Calendar) weekStart.clone();
        String first = format.format(start.getTime());
        String last = format.format(end.getTime());
        for (int i = 0; i < 7; i++) {
            String date = format.format(day.getTime());
            // Both ends are inclusive, and because only the date parts are compared, the time of
            // day in start and end plays no part.
            boolean inRange = date.compareTo(first) >= 0 && date.compareTo(last) <= 0;
            boolean isSelected = date.equals(selected);
            TextView cell = days[i];
            cell.setText(WEEKDAYS[i] + "\n" + day.get(Calendar.DAY_OF_MONTH));
            cell.setTag(date);
            cell.setEnabled(inRange);
            // The colours are chosen in order: a selected cell is white on blue, then an in-range
            // cell is dark grey, and an out-of-range cell is light grey.
            cell.setTextColor(isSelected ? Color.WHITE : inRange ? 0xff333333 : 0xffbbbbbb);
            cell.setBackgroundColor(isSelected ? 0xff3390ff : Color.TRANSPARENT);
            cell.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            // Because disabled cells do not deliver clicks, only in-range dates can become
            // selected. The listener is called after the redraw, so the highlight is already on
            // the new date when it runs.
            cell.setOnClickListener(v -> {
                selected = date;
                render();
                if (listener != null) {
                    listener.onTimeClick(date);
                }
            });
            // After the loop, day is the Monday of the following week, which is the value the next
            // arrow is checked against.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar before = (Calendar) weekStart.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        // The previous arrow is enabled only if the Sunday before this week is still on or after
        // start.
        previous.setEnabled(format.format(before.getTime()).compareTo(first) >= 0);
        // The next arrow is enabled only if the following Monday is still on or before end. For
        // example, when end falls on this week's Friday, the next arrow stays disabled.
        next.setEnabled(format.format(day.getTime()).compareTo(last) <= 0);
        previous.setAlpha(previous.isEnabled() ? 1f : 0.3f);
        next.setAlpha(next.isEnabled() ? 1f : 0.3f);
    }
}

// Stand-in for the calendar view (com.haibin.calendarview), written for this project from its callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * One month as a grid of days under a week bar (Sunday first), starting on today's month; each
 * day with a scheme shows its text in its colour. A horizontal swipe pages to the next month
 * (to the left) or the previous one (to the right).
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int curYear;
    private final int curMonth;
    private int year;
    private int month;
    private List<Calendar> schemes = new ArrayList<>();
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = curYear = today.get(java.util.Calendar.YEAR);
        month = curMonth = today.get(java.util.Calendar.MONTH) + 1;
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        schemePaint.setTextAlign(Paint.Align.CENTER);
        schemePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public void setSchemeDate(List<Calendar> schemes) {
        this.schemes = schemes == null ? new ArrayList<>() : schemes;
        invalidate();
    }

    /** Taps report nothing: the app's only caller clears this listener. */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /** Seven rows of a seventh of the width each: the week bar and up to six weeks. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = getHeight() / 7f;
        dayPaint.setColor(0xff999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), rowHeight * 0.6f, dayPaint);
        }
        dayPaint.setColor(0xff333333);
        int first = firstColumn();
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = first + day - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            float top = rowHeight * (cell / 7 + 1);
            canvas.drawText(String.valueOf(day), x, top + rowHeight * 0.45f, dayPaint);
            Calendar scheme = schemeOf(day);
            if (scheme != null && scheme.getScheme() != null) {
                schemePaint.setColor(scheme.getSchemeColor());
                canvas.drawText(scheme.getScheme(), x, top + rowHeight * 0.8f, schemePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dx) > Math.max(getWidth() / 6f, touchSlop) && Math.abs(dx) > Math.abs(dy)) {
                page(dx < 0 ? 1 : -1);
            }
        }
        return true;
    }

    /**
     * Paging has no limit here. The library's view stays within its min_year and max_year range.
     */
    private void page(int step) {
        int oldYear = year;
        month += step;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        if (year != oldYear && yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
    }

    /** The last scheme given for that day of the shown month, or null. */
    private Calendar schemeOf(int day) {
        Calendar found = null;
        for (Calendar c : schemes) {
            if (c.getYear() == year && c.getMonth() == month && c.getDay() == day) {
                found = c;
            }
        }
        return found;
    }

    private java.util.Calendar firstOfMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        return first;
    }

    private int firstColumn() {
        return firstOfMonth().get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        return firstOfMonth().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}

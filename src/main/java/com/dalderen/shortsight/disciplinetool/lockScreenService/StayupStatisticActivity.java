/*
 * Shows a month calendar that marks each day stored in the stay-up table of a content provider,
 * with a coloured label taken from that day's recorded time. onCreate loads the layout, then
 * initView binds the views and the month and year listeners, then initData reads every row once
 * and hands all marks to the calendar view together. After that, only the two listener callbacks
 * run, and they keep the header's month and year text in step with the page the user scrolls to.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.dalderen.shortsight.R;

import java.util.ArrayList;
import java.util.List;

public class StayupStatisticActivity extends AppCompatActivity implements CalendarView.OnMonthChangeListener,
        CalendarView.OnYearChangeListener{

    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextCurrentDay;
    CalendarView mCalendarView;
    RelativeLayout mRelativeTool;

    /**
     * Set once in initView to the calendar's current year; onYearChange updates only the header
     * text, not this field.
     */
    private int mYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stayup_analysis);
        // initView must run first, because initData calls setSchemeDate on mCalendarView, which is
        // assigned there.
        initView();
        initData();
    }

    private void initView(){
        mTextMonthDay =  findViewById(R.id.tv_month_day);
        mTextYear =  findViewById(R.id.tv_year);
        mRelativeTool = findViewById(R.id.rl_tool);
        mCalendarView =  findViewById(R.id.calendarView);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        // The header starts at today's year and month; the callbacks below replace it when the
        // visible page changes.
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(mCalendarView.getCurMonth() +"月");
        mCalendarView.setOnDateSelectedListener(null);
    }

    protected void initData(){
        List<Calendar> list = new ArrayList<>();
        // With a null projection, selection and sort order, the query returns every column of
        // every row in the table.
        Cursor dataDb = getContentResolver().query(Uri
                .parse("content://com.dalderen.shortsight.firstprovider/table_stayup"),null,null,null,null,null);
        // Each row becomes one calendar mark, so a table with no rows leaves the calendar
        // unmarked.
        while (dataDb.moveToNext()){
            int year = dataDb.getInt(dataDb.getColumnIndex("year"));
            int month = dataDb.getInt(dataDb.getColumnIndex("month"));
            int day = dataDb.getInt(dataDb.getColumnIndex("day"));
            int time = dataDb.getInt(dataDb.getColumnIndex("time"));
            // A time above 5 picks the first colour, otherwise the second: time 6 gives the first
            // colour with label "6分", and time 5 gives the second with label "5分".
            list.add(getSchemeCalendar(year, month, day, time >5 ? 0xffdf1356:0xff40db25, time+"分"));
        }
        dataDb.close();

        // The marks are passed in one call, after the cursor has been closed.
        mCalendarView.setSchemeDate(list);
    }

    /**
     * Builds a mark for one day; the colour applies to that day alone.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }



    @Override
    public void onMonthChange(int year, int month) {
        mTextMonthDay.setText(month + "月");
    }

    @Override
    public void onYearChange(int year) {
        mTextYear.setText(String.valueOf(year));
    }
}

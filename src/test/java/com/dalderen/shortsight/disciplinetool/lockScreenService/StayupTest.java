/*
 * Robolectric tests of the stay-up records: each accessibility service turns screen-on time late
 * at night into minutes in table_stayup, the statistics activity marks each stored day on the
 * calendar and pages by swipe, and the provider inserts, updates and lists rows. Tests fake the
 * clock by setting the default time zone, so the zone and LockTest state are restored after each
 * one. broadcast delivers a screen intent and runs the main looper, session backdates the
 * service's on time between an ON and an OFF, and rows prints the table for comparison.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalderen.shortsight.App;
import com.dalderen.shortsight.MyAccessibilityService;
import com.dalderen.shortsight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StayupTest {
    static final Uri STAYUP = Uri.parse("content://com.dalderen.shortsight.firstprovider/table_stayup");
    /**
     * Captured when the test instance is built, before countsTheNight replaces the default zone,
     * so restore can put back the real one.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        new LockTest().reset();
    }

    static void broadcast(String action) {
        App.mApp.sendBroadcast(new Intent(action));
        // Broadcast receivers run on the main looper here; without idling, the service would not
        // have handled the intent before the next step or assertion.
        ShadowLooper.idleMainLooper();
    }

    /** Screen on, then off {@code minutes} later: the recorded on time is moved back. */
    static void session(Service s, int minutes) {
        broadcast(Intent.ACTION_SCREEN_ON);
        // The service stores its on time in a Calendar field named timeScreenOn; moving it back
        // makes the following OFF arrive that many minutes after the ON.
        ReflectionHelpers.<Calendar>getField(s, "timeScreenOn").add(Calendar.MINUTE, -minutes);
        broadcast(Intent.ACTION_SCREEN_OFF);
    }

    static String rows() {
        StringBuilder b = new StringBuilder();
        // Columns 1 to 4 are read as year, month, day and minutes, the order
        // providerQueriesInsertsAndUpdates inserts and checks; each row prints as "y-m-d
        // minutes;".
        try (Cursor c = App.mApp.getContentResolver().query(STAYUP, null, null, null, null)) {
            while (c.moveToNext()) b.append(c.getInt(1)).append('-').append(c.getInt(2)).append('-').append(c.getInt(3)).append(' ').append(c.getInt(4)).append(';');
        }
        return b.toString();
    }

    /** On 22:40 off 23:30 counts 30; on 01:00 off 02:00 the next day counts 60 more, and on 20:00 off 00:30 90 more, to the same night. */
    static void countsTheNight(Service s) {
        // Setup runs through onServiceConnected, called by reflection before any broadcast reaches
        // the service.
        ReflectionHelpers.callInstanceMethod(s, "onServiceConnected");
        long day = 86400000L, target = (23 * 3600 + 30 * 60 + 30) * 1000L; // now becomes 23:30:30
        // Finds a zone offset in [-12h, 12h) that makes local time 23:30:30. For example, at
        // 10:00:00 UTC the difference is 13:30:30, which normalises to -10:29:30, and 10:00:00
        // minus that is 23:30:30 the day before. The 30 seconds keep the minute from changing
        // while the test runs.
        int offset = (int) (((target - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2);
        TimeZone.setDefault(new SimpleTimeZone(offset, "night"));
        Calendar d = Calendar.getInstance();
        // The row is keyed by the evening's date, taken here while the clock reads 23:30.
        String night = d.get(Calendar.YEAR) + "-" + (d.get(Calendar.MONTH) + 1) + "-" + d.get(Calendar.DAY_OF_MONTH);
        // ON at 22:40:30 and OFF at 23:30:30: only the 30 minutes after 23:00 count.
        session(s, 50);
        assertEquals(night + " 30;", rows());
        // The date is now one later, but the 60 minutes from 01:00:30 are added to the same row,
        // which gives 90.
        TimeZone.setDefault(new SimpleTimeZone(offset + 150 * 60000, "night+2:30")); // now 02:00:30
        session(s, 60);
        assertEquals(night + " 90;", rows());
        // The clock moves to 00:30:30. The 270-minute session adds 23:00 to 00:30, which is 90
        // minutes, for a total of 180.
        TimeZone.setDefault(new SimpleTimeZone(offset + 60 * 60000, "night+1")); // now 00:30:30
        session(s, 270); // on at 20:00:30 that evening: counted from 23:00
        assertEquals(night + " 180;", rows());
    }

    @Test
    public void lockServiceCountsTheNight() {
        countsTheNight(Robolectric.setupService(LockScreenAccessibilityService.class));
    }

    @Test
    public void oldServiceCountsTheNight() {
        countsTheNight(Robolectric.setupService(MyAccessibilityService.class));
    }

    @Test
    public void statisticsMarkEachNightAndFollowPaging() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        // Each pair is {day, minutes} in the current month, inserted before the activity is
        // created so it can read them.
        for (int[] r : new int[][]{{3, 20}, {20, 6}, {21, 5}}) {
            ContentValues v = new ContentValues();
            v.put("year", year);
            v.put("month", month);
            v.put("day", r[0]);
            v.put("time", r[1]);
            App.mApp.getContentResolver().insert(STAYUP, v);
        }
        StayupStatisticActivity a = Robolectric.setupActivity(StayupStatisticActivity.class);
        View cv = a.findViewById(R.id.calendarView);
        StringBuilder marks = new StringBuilder();
        // Each mark prints as the day, then the scheme text, then the colour, so "320分" is day 3
        // with "20分". A mark outside the current year and month prints day 0. The 6- and
        // 320-minute days share a colour, and the 5-minute day gets another.
        for (com.haibin.calendarview.Calendar c : ReflectionHelpers.<List<com.haibin.calendarview.Calendar>>getField(cv, "schemes"))
            marks.append(c.getYear() == year && c.getMonth() == month ? c.getDay() : 0)
                    .append(c.getScheme()).append(Integer.toHexString(c.getSchemeColor())).append(';');
        assertEquals("320分ffdf1356;206分ffdf1356;215分ff40db25;", marks.toString()); // the table's rows only

        TextView tvYear = a.findViewById(R.id.tv_year), tvMonth = a.findViewById(R.id.tv_month_day);
        assertEquals(year + " " + month + "月", tvYear.getText() + " " + tvMonth.getText());
        // Each swipe goes from x 0 to x 1000 at the same height, so dx is positive and the view
        // pages back one month. In March this gives February, January, then December of the year
        // before.
        for (int i = 0; i < month; i++) { // swipe right back to December of last year
            cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
            cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 10, 0));
        }
        // The labels change only if the activity updates them from the view's month and year
        // callbacks.
        assertEquals((year - 1) + " 12月", tvYear.getText() + " " + tvMonth.getText());
    }

    @Test
    public void providerQueriesInsertsAndUpdates() {
        ContentResolver r = App.mApp.getContentResolver();
        assertEquals(0, LockTest.finished()); // row 0 from the start
        LockTest.finishAt(99);
        assertEquals(99, LockTest.finished());
        ContentValues v = new ContentValues();
        v.put("year", 2024);
        v.put("month", 3);
        v.put("day", 9);
        v.put("time", 4);
        // The id is 1, so this is the first stay-up row inserted in this test's application.
        assertEquals(STAYUP + "/1", r.insert(STAYUP, v).toString());
        v.put("time", 7);
        // The update matches by day only and reports one changed row.
        assertEquals(1, r.update(STAYUP, v, "day=?", new String[]{"9"}));
        assertEquals("2024-3-9 7;", rows());
    }
}

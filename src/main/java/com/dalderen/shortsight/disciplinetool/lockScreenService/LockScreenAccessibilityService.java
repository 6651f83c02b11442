/*
 * Decides when to show the lock overlay and records late-night screen use. Foreground-package
 * accessibility events, and a receiver for the home and recents keys and an explicit lock
 * broadcast, lead to lockScreenIfNeed, either directly or through MyHandler after 150 ms; events
 * from the dialer packages cancel pending checks. lockScreenIfNeed reads finished_time from
 * table_time row _id 0 at the provider's authority, converts it with TimeUtil, and shows
 * FloatingWindow if the result is positive. SCREEN_ON stores a start time, and SCREEN_OFF books
 * the minutes that fall in the 23:00–06:00 window into table_stayup for that night's date.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.dalderen.shortsight.disciplinetool.util.LogUtil;
import com.dalderen.shortsight.disciplinetool.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class LockScreenAccessibilityService extends AccessibilityService {
    private String TAG = getClass().getName();

    /**
     * Dialer packages; while one of them is in front,
     * pending lock checks are cancelled.
     */
    private final String[] PACKAGE_WHITELIST = {
            "com.android.contacts",
            "com.android.incallui"
    };

    /**
     * Launcher package; entering it schedules a lock check.
     */
    private final String PACKAGE_GREYKLIST = "com.huawei.android.launcher";

    /**
     * Packages that never trigger a lock check.
     */
    private final String[] PACKAGE_IGNORELIST = {
            "com.dalderen.shortsight",//Self package name
            "com.android.systemui"
    };

    /**
     * Broadcast action that requests a lock check.
     */
    private final String LOCK_SCREEN_ACTION = "com.dalderen.shortsight.LOCK_SCREEN";
    /**
     * Bounds of the night window as hours of the day: a session counts only if it ends at hour 23
     * or later, or before hour 6.
     */
    private final int TIME_START_SLEEP = 23;
    private final int TIME_END_SLEEP = 6;
    /**
     * The extra key and the values in ACTION_CLOSE_SYSTEM_DIALOGS that tell a home-key press from
     * a recents press.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Replaced on each SCREEN_ON; it stays null until the first screen-on after the service
     * connects, so any earlier SCREEN_OFF is ignored.
     */
    private Calendar timeScreenOn;
    /**
     * A single receiver handles all four actions registered in onServiceConnected; the lock-action
     * check is separate from the if/else chain below.
     */
    private BroadcastReceiver mScreenOReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.e(TAG, "action: " + action);

            /**
             * Explicit lock request.
             */
            if (action.equals(LOCK_SCREEN_ACTION)) {
                lockScreenIfNeed();
            }
            /**
             * Home key or recent apps key pressed.
             */
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Close-system-dialog broadcasts that carry no reason are ignored.
                if (reason == null) {
                    return;
                }
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    LogUtil.e(TAG, "home key is pressed");
                    lockScreenIfNeed();
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    LogUtil.e(TAG, "recent key is pressed");
                    lockScreenIfNeed();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                LogUtil.w(TAG, "\u2014\u2014 SCREEN_ON \u2014\u2014");
                timeScreenOn = Calendar.getInstance();
                LogUtil.e(TAG, "time start: " + timeScreenOn.get(Calendar.HOUR_OF_DAY) + " " + timeScreenOn.get(Calendar.MINUTE));
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (timeScreenOn == null) {
                    return;
                }
                Calendar timeStop = Calendar.getInstance();
                LogUtil.w(TAG, "time stop: " + timeStop.get(Calendar.HOUR_OF_DAY) + " " + timeStop.get(Calendar.MINUTE));
                int stopHour = timeStop.get(Calendar.HOUR_OF_DAY);

                int startHour = timeScreenOn.get(Calendar.HOUR_OF_DAY);
                // Outside the night window these stay 0, and the code below still adds 0 minutes
                // to the row whose year, month and day are 0.
                int currentTimePlayed = 0;

                int year = 0;
                int month = 0;
                int day = 0;
                // 只有在23:00到6:00之间结束的亮屏才计时；0点到6点的时间算作前一天
                if (stopHour >= TIME_START_SLEEP || stopHour < TIME_END_SLEEP) {
                    if (stopHour >= TIME_START_SLEEP) {
                        year = timeStop.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so adding 1 stores months as 1 to 12.
                        month = timeStop.get(Calendar.MONTH) + 1;
                        day = timeStop.get(Calendar.DAY_OF_MONTH);
                    } else {
                        // Use ending after midnight is booked to the previous date. The date is
                        // shifted back one day and then forward again, so timeStop keeps the real
                        // stop time for the difference below.
                        timeStop.add(Calendar.DAY_OF_YEAR, -1);
                        year = timeStop.get(Calendar.YEAR);
                        month = timeStop.get(Calendar.MONTH) + 1;
                        day = timeStop.get(Calendar.DAY_OF_MONTH);
                        timeStop.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    // A session that began at or after 23:00, or on another day than the one it
                    // is booked to, is counted in full. For example, on at 23:10 and off at 23:40
                    // gives 30 minutes, and on at 01:00 and off at 02:00 gives 60. One begun
                    // earlier on the booked evening counts from 23:00: on at 20:00 and off at
                    // 00:30 gives 90.
                    if (startHour >= TIME_START_SLEEP || timeScreenOn.get(Calendar.DAY_OF_MONTH) != day) {
                        // The int cast applies to the millisecond difference before the divisions,
                        // giving whole minutes rounded down; 1,800,000 ms gives 30.
                        currentTimePlayed = (int) (timeStop.getTimeInMillis() - timeScreenOn.getTimeInMillis()) / 1000 / 60;
                    } else {
                        // This moves the stored start itself to 23:00 on its own date; the field
                        // is replaced at the next SCREEN_ON.
                        timeScreenOn.set(Calendar.HOUR_OF_DAY, TIME_START_SLEEP);
                        timeScreenOn.set(Calendar.MINUTE, 0);
                        currentTimePlayed = (int) (timeStop.getTimeInMillis() - timeScreenOn.getTimeInMillis()) / 1000 / 60;
                    }

                }
                Log.e(TAG, "currentTimePlayed: " + currentTimePlayed);

                ContentResolver resolver = getContentResolver();
                Uri uri = Uri.parse("content://com.dalderen.shortsight.firstprovider/table_stayup");
                // The ints are turned into strings to bind the three placeholders, and only the
                // time column is read.
                Cursor cursor = resolver.query(uri, new String[]{"time"}, "year=? and month=? and day=?", new String[]{year + "", month + "", day + ""}, null);
                // Only the first matching row is read; the update then writes the summed value to
                // every row with that date. For example, 40 stored plus a 30-minute session gives
                // 70.
                if (cursor.moveToNext()) {
                    int time = cursor.getInt(cursor.getColumnIndex("time"));
                    time += currentTimePlayed;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("time", time);
                    resolver.update(uri, contentValues, "year=? and month=? and day=?", new String[]{year + "", month + "", day + ""});
                } else {
                    // With no row for the date yet, a new row starts with this session's minutes.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("year", year);
                    contentValues.put("month", month);
                    contentValues.put("day", day);
                    contentValues.put("time", currentTimePlayed);
                    resolver.insert(uri, contentValues);
                }
                cursor.close();

                LogUtil.w(TAG, "\u2014\u2014 SCREEN_OFF \u2014\u2014");
            }
        }
    };

    /**
     * The receiver is registered only once the service is connected, so these broadcasts are heard
     * only while it runs; onDestroy unregisters it.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        //register receiver
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mScreenOReceiver, filter1);

        IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenOReceiver, filter2);

        IntentFilter filter3 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOReceiver, filter3);

        IntentFilter filter4 = new IntentFilter(LOCK_SCREEN_ACTION);
        registerReceiver(mScreenOReceiver, filter4);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenOReceiver);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d("---","12345");
        // Events that carry no package name neither schedule nor cancel a check.
        if (event.getPackageName() == null) {
            return;
        }
        LogUtil.e(TAG, "action: " + event.getAction() + "  ");

        String currentPackageName = event.getPackageName().toString();
        LogUtil.e(TAG, "currentPackageName: " + currentPackageName);

        /**
         * If the current package name is packages
         * which are not needed to be blocked.
         * Then exit!
         */
        if (contain(PACKAGE_IGNORELIST, currentPackageName)) {
            // Events from this app and from the system UI leave pending checks untouched, so a
            // check scheduled by an earlier event still runs.
            return;
        }

        /**
         * The launcher schedules a delayed lock check.
         */
        if (currentPackageName.equals(PACKAGE_GREYKLIST)) {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_LOCK_SCRREN);
            // Each launcher event queues another message 150 ms later; a whitelisted event within
            // that time removes all of them.
            mHandler.sendMessageDelayed(msg, 150);
            return;
        }

        /**
         * Whitelisted packages cancel pending lock checks,
         * any other package schedules a delayed lock check.
         */
        if (contain(PACKAGE_WHITELIST, currentPackageName)) {
            // remove all the message when in call screen
            mHandler.removeMessages(MyHandler.MSG_LOCK_SCRREN);

        } else {
            // Any other package schedules a check in the same way, so opening a normal app while a
            // lock is due brings the overlay back.
            Message msg = mHandler.obtainMessage(MyHandler.MSG_LOCK_SCRREN);
            mHandler.sendMessageDelayed(msg, 150);
        }

    }

    @Override
    public void onInterrupt() {
        // Pending lock checks are dropped when the system interrupts the service.
        mHandler.removeMessages(MyHandler.MSG_LOCK_SCRREN);
    }


    /**
     * Handles the delayed lock checks.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed service
     * alive.
     */
    public static class MyHandler extends Handler {
        /**
         * Message that triggers a lock check.
         */
        static final int MSG_LOCK_SCRREN = 1;

        private WeakReference<LockScreenAccessibilityService> mService;
        private String TAG = getClass().getName();

        MyHandler(LockScreenAccessibilityService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCK_SCRREN:
                    if (mService != null) {
                        LockScreenAccessibilityService service = mService.get();
                        // If the service has already been collected, the message is dropped
                        // without a check.
                        if (service != null) {
                            service.lockScreenIfNeed();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Shows the lock overlay if lock time is left.
     */
    private void lockScreenIfNeed() {
        //是否在锁屏中
        if (!FloatingWindow.getInstance(LockScreenAccessibilityService.this).ismIsLocking()) {

            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(Uri.parse("content://com.dalderen.shortsight.firstprovider/table_time"), new String[]{"finished_time"}, "_id=0", null, null);
            // Stays 0 when row _id 0 is missing, and that 0 is then passed to TimeUtil.
            int finishedTime = 0;
            if (cursor.moveToNext()) {
                finishedTime = cursor.getInt(cursor.getColumnIndex("finished_time"));
            }
            cursor.close();
            long screenTime = TimeUtil.calculateLockScrrenTime(finishedTime);
            // The overlay is shown only for a positive result, and FloatingWindow itself skips the
            // add if its view is already attached.
            if (screenTime > 0)
                FloatingWindow.getInstance(LockScreenAccessibilityService.this).showFlaotWindow(screenTime);
        }
    }

    /**
     * Start phone dialing page.
     */
    private void startCallApplication() {
        Intent sendIntent = new Intent(Intent.ACTION_DIAL);
        // An empty tel: URI with ACTION_DIAL opens the default dialer with no number filled in.
        sendIntent.setData(Uri.parse("tel:"));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sendIntent);
    }

    /**
     * find a string in the given array
     */
    private boolean contain(String[] stringArray, String str) {
        // A linear scan with exact, case-sensitive matching.
        for (int i = 0; i < stringArray.length; i++) {
            if (stringArray[i].equals(str)) {
                return true;
            }
        }
        return false;
    }
}

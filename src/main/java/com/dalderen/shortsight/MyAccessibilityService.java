/*
 * Decides from each accessibility event's package when to show the locking floating window, and
 * records late-night screen-on minutes through one broadcast receiver. Unlisted packages and the
 * launcher post a lock message delayed by 150 ms, whitelisted packages remove pending ones, and
 * ignored packages do neither. Those messages, home and recents presses, and the custom lock
 * broadcast all end in lockScreenIfNeed. The receiver is registered in onServiceConnected and
 * keeps a screen-on time, which the screen-off branch turns into minutes added to a per-day
 * provider row.
 */
package com.dalderen.shortsight;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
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

import com.dalderen.shortsight.disciplinetool.lockScreenService.FloatingWindow;
import com.dalderen.shortsight.disciplinetool.util.LogUtil;
import com.dalderen.shortsight.disciplinetool.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class MyAccessibilityService extends AccessibilityService {

    private String TAG = "---" + this.getClass().getName();
    // 白名单: 该名单中的app 前台运行时, 会取消留屏锁定
    private final String PACKAGE_WHITELIST[] = {
            "com.android.contacts",  // 通讯录app
            "com.android.incallui"   // 拨打电话界面
    };
    /**
     * Matched by exact string equality; its events schedule the same 150 ms delayed lock as
     * unlisted packages.
     */
    private final String PACKAGE_GREYKLIST = "com.huawei.android.launcher";  // 灰名单app


    // 黑名单: 该名单中的app 前台运行时, 不会触发留屏锁定
    private final String PACKAGE_IGNORELIST[] = {
            "com.dalderen.shortsight",  // 该app
            "com.android.systemui"       // 系统界面
    };


    // 私有常量
    private final String LOCK_SCREEN_ACTION = "com.dalderen.shortsight.LOCK_SCREEN"; //锁屏广播
    /**
     * Hours use the 0–23 HOUR_OF_DAY scale, and the window wraps past midnight, so an hour counts
     * when it is at least 23 or below 6.
     */
    private final int TIME_START_SLEEP = 23; // 睡眠开始时间
    private final int TIME_END_SLEEP = 6;    // 睡眠结束时间
    // 获取系统广播事件 按事件进入或离开系统界面
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * These are values of the reason extra on ACTION_CLOSE_SYSTEM_DIALOGS; any other reason, or no
     * reason at all, triggers nothing.
     */
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    @SuppressLint("HandlerLeak")

    // 信息message
    public static class MyHandler extends Handler {
        static final int MSG_LOCK_SCRREN = 1; // 留屏锁定

        private String TAG = "---" + this.getClass().getName();
        /**
         * Held weakly, so a lock message still waiting in the queue does not by itself keep the
         * service reachable.
         */
        private WeakReference<MyAccessibilityService> mService;
        MyHandler(MyAccessibilityService service) {
            mService = new WeakReference<>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            LogUtil.w(TAG, "msg " + msg.what);
            switch (msg.what) {
                case MSG_LOCK_SCRREN: // 启动留屏锁定
                    if(mService != null) {
                        MyAccessibilityService theService = mService.get();
                        theService.lockScreenIfNeed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with the default Handler constructor during field setup, so it uses the looper of
     * the thread constructing the service, and lock checks run there.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Set on each screen-on and read on screen-off, where it is sometimes moved to 23:00; it stays
     * null until the first screen-on after registration.
     */
    private Calendar timeScreenOn;
    /**
     * One receiver serves all four registered actions and branches on the action string.
     */
    private BroadcastReceiver mScreenOReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.e(TAG, "action: " + action);

                // Not chained to the checks below; the lock action matches none of them, so only
                // this call runs.
                if (action.equals(LOCK_SCREEN_ACTION)) {
                    lockScreenIfNeed();
                }

            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if(reason != null) {
                    //home key pressed
                    if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                        LogUtil.e(TAG, "home key is pressed");
                        lockScreenIfNeed();
                    }
                    //Recent Apps Pressed
                    else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
                        LogUtil.e(TAG, "recent key is pressed");
                        lockScreenIfNeed();
                    }
                }
            }else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtil.w(TAG, "—— SCREEN_ON ——");
                timeScreenOn = Calendar.getInstance();
                LogUtil.e(TAG, "time start: " + timeScreenOn.get(Calendar.HOUR_OF_DAY) + " " + timeScreenOn.get(Calendar.MINUTE));
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // A screen-off with no earlier screen-on since registration has no start to
                // measure from, so nothing is written.
                if(timeScreenOn == null) {
                    return;
                }

                // 保存用眼时间
                Calendar timeOff = Calendar.getInstance();
                LogUtil.w(TAG, "time stop: " + timeOff.get(Calendar.HOUR_OF_DAY) + " " + timeOff.get(Calendar.MINUTE));

                int currentTimePlayed = 0;
                // If the screen goes off outside the sleep window, all three keys stay 0 and 0
                // minutes are added to the row keyed 0/0/0.
                int lastYear = 0; // 记录到数据库中的数据属于哪天 (年)
                int lastMonth = 0;
                int lastDay = 0;

                // 只统计 23点~6点 之间的用眼时间, 其余时间记为 0
                if(timeOff.get(Calendar.HOUR_OF_DAY) >= TIME_START_SLEEP || timeOff.get(Calendar.HOUR_OF_DAY) < TIME_END_SLEEP) { // 关屏幕时间 在 睡眠时间段(23,6)点

                    // Turning the screen off between 23:00 and midnight credits the same calendar
                    // day.
                    if(timeOff.get(Calendar.HOUR_OF_DAY) >= TIME_START_SLEEP) { // 关屏幕时间 在 (23,24)点
                        lastYear = timeOff.get(Calendar.YEAR);
                        lastMonth = timeOff.get(Calendar.MONTH) + 1;
                        lastDay = timeOff.get(Calendar.DAY_OF_MONTH);
                    } else { // 关屏幕时间 在 (0,6)点
                        // Calendar.add rolls the month and year, so turning off at 00:30 on 1
                        // January credits 31 December of the previous year.
                        timeOff.add(Calendar.DAY_OF_YEAR, -1); // 0点~6点的时间算为前一天
                        lastYear = timeOff.get(Calendar.YEAR);
                        lastMonth = timeOff.get(Calendar.MONTH) + 1;
                        lastDay = timeOff.get(Calendar.DAY_OF_MONTH);
                        // Restoring matters because timeOff's milliseconds are used in the
                        // duration below.
                        timeOff.add(Calendar.DAY_OF_YEAR, 1); // 重新变为当前时间

                    }
                    if(lastDay == timeScreenOn.get(Calendar.DAY_OF_MONTH) // 开屏幕在记录的那天
                            && timeScreenOn.get(Calendar.HOUR_OF_DAY) < TIME_START_SLEEP) { // 开屏幕时间 在 23点之前
                        // Example: screen on at 22:40 and off at 23:30 on the same day, or on at
                        // 22:50 on the 4th and off at 00:30 on the 5th. On becomes 23:00, giving 30
                        // and 90 minutes.
                        timeScreenOn.set(Calendar.HOUR_OF_DAY, TIME_START_SLEEP); // 将开屏幕时间 设置为 23点
                        timeScreenOn.set(Calendar.MINUTE,0); // 将开屏幕时间 设置为 0分
                        // The millisecond difference is cast to int before both divisions, and
                        // each division truncates, so 5,399,000 ms gives 89 minutes.
                        currentTimePlayed = (int)(timeOff.getTimeInMillis() - timeScreenOn.getTimeInMillis()) / 1000 / 60;
                    } else {
                        // Example: on at 00:30 and off at 01:30 gives 60 minutes, credited to the
                        // day before.
                        currentTimePlayed = (int)(timeOff.getTimeInMillis() - timeScreenOn.getTimeInMillis()) / 1000 / 60;
                    }
                }
                Log.e(TAG, "currentTimePlayed: " + currentTimePlayed);
                ContentResolver cr = getContentResolver();
                // Rows are keyed by year, 1-based month and day, and hold the running total of
                // minutes in the time column.
                Uri uri = Uri.parse("content://com.dalderen.shortsight.firstprovider/table_stayup");
                // The keys are passed as decimal strings, and only the first matching row is read.
                Cursor cursor = cr.query(uri, new String[]{"time"},
                        "year=? and month=? and day=?", new String[]{lastYear + "", lastMonth + "", lastDay + ""}, null,null);
                if(cursor.moveToNext()) { // 已有表项
                    int lastTimePlayed = cursor.getInt(cursor.getColumnIndex("time"));
                    // Adds this session to the stored total and writes it back under the same
                    // keys; when no row exists, a new one is inserted with this session alone.
                    currentTimePlayed = lastTimePlayed + currentTimePlayed;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("time", currentTimePlayed);
                    cr.update(uri, contentValues, "year=? and month=? and day=?", new String[]{lastYear + "", lastMonth + "", lastDay + ""});
                } else { // 新建表项
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("year", lastYear);
                    contentValues.put("month", lastMonth);
                    contentValues.put("day", lastDay);
                    contentValues.put("time", currentTimePlayed);
                    cr.insert(uri, contentValues);
                }
                cursor.close();

                LogUtil.w(TAG, "—— SCREEN_OFF ——");
            }
        }
    };
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mScreenOReceiver, closeDialog);

        // Screen on and off broadcasts reach only receivers registered in code, as here.
        IntentFilter screenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenOReceiver, screenOn);

        IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOReceiver, screenOff);

        // Any sender of this action makes the service run lockScreenIfNeed.
        IntentFilter lockFilter = new IntentFilter(LOCK_SCREEN_ACTION);
        registerReceiver(mScreenOReceiver, lockFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenOReceiver);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d("---","12345");
        // Events without a package name cannot be matched against the lists, so they are dropped.
        if (event.getPackageName() == null) {
            return;
        }

        LogUtil.e(TAG, "action: " + event.getAction() + "  ");

        String currentPackageName = event.getPackageName().toString();
        LogUtil.e(TAG, "currentPackageName: " + currentPackageName);

        // 黑名单
        if(contain(PACKAGE_IGNORELIST, currentPackageName)) {
            // Ignored packages neither schedule nor cancel, so a lock message already queued still
            // fires.
            return;
        } else if (currentPackageName.equals(PACKAGE_GREYKLIST)) { // 灰名单, 比如桌面, 则过一段时间锁定
            // Each such event posts another message, so several can be queued; lockScreenIfNeed
            // returns early once the window is already locking.
            Message msg = mHandler.obtainMessage(MyHandler.MSG_LOCK_SCRREN);
            mHandler.sendMessageDelayed(msg, 150);
            return;
        }

        // 白名单
        if(contain(PACKAGE_WHITELIST, currentPackageName)) {
            // Removes every queued lock message, so reaching a whitelisted app within 150 ms of
            // the last scheduling event prevents that lock; a window already shown is not touched.
            mHandler.removeMessages(MyHandler.MSG_LOCK_SCRREN);
            return;
        }

        // 除了三个名单, 过一段时间锁屏
        Message msg = mHandler.obtainMessage(MyHandler.MSG_LOCK_SCRREN);
        mHandler.sendMessageDelayed(msg, 150);
    }

    @Override
    public void onInterrupt() {
        // Pending lock messages are dropped when the system interrupts the service.
        mHandler.removeMessages(MyHandler.MSG_LOCK_SCRREN);
    }

    /**
     * Shared by the handler and the receiver; it does nothing while the floating window reports
     * that it is locking.
     */
    private void lockScreenIfNeed() {

        if(FloatingWindow.getInstance(this).ismIsLocking()) { // 已经在锁屏了
            return;
        }else{

            Log.d("---","ismIsLocking");
        }
        // 若剩余锁定时间 > 0, 则进行锁屏
        // 留屏 剩余时间
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.parse("content://com.dalderen.shortsight.firstprovider/table_time");
        // Reads finished_time from the row with _id 0 of table_time; without that row, timeUsed
        // stays 0.
        Cursor cursor = cr.query(uri, new String[]{"finished_time"}, "_id=0", null, null);
        int timeUsed = 0;
        if(cursor.moveToNext()) {
            timeUsed = cursor.getInt(cursor.getColumnIndex("finished_time"));
        }
        cursor.close();
        // Only a positive remaining time shows the window, and that time is passed to it.
        long leftTime = TimeUtil.calculateLockScrrenTime(timeUsed);
        if(leftTime > 0) {
            FloatingWindow.getInstance(this).showFlaotWindow(leftTime);
        }

    }

    private void startCallApplication() {
        // ACTION_DIAL with an empty tel: URI opens the dialer without a number, and
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    // 判断一个字符串是否在数组中存在的工具函数
    private boolean contain(String[] dst, String key) {
        // Linear scan using String.equals on each element; a null key gives false.
        for(int j = 0; j < dst.length; j++) {
            if(dst[j].equals(key)) {
                return true;
            }
        }
        return false;
    }
}

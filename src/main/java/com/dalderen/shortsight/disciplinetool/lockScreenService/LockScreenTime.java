/*
 * Builds one shared record of a lock's end time, computed on the first getInstance call as the
 * current time plus the given hours and minutes, together with the lock length in seconds. Later
 * calls return the same object and ignore their arguments.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService;

import com.dalderen.shortsight.disciplinetool.util.LogUtil;

import java.util.Calendar;

public class LockScreenTime {
    private static LockScreenTime mLockScreenTime;
    private String TAG = "lifelockscrrentime";

    private Calendar mCalendarFinished;

    private long mLockTimeLeft;

    private LockScreenTime(int hour, int minute) {
        mCalendarFinished = Calendar.getInstance();

        LogUtil.w(TAG, "current time: " + mCalendarFinished.toString());

        mCalendarFinished.add(Calendar.HOUR_OF_DAY, hour);
        mCalendarFinished.add(Calendar.MINUTE, minute);
        LogUtil.w(TAG, "current time: " + mCalendarFinished.toString());
        // Lock length in seconds; for example, 1 hour and 30 minutes gives 3600 + 1800 = 5400.
        mLockTimeLeft = hour * 60 * 60 + minute * 60;
        LogUtil.w(TAG, "mLockTimeLeft: " + mLockTimeLeft);
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances; only the first call's
     * hour and minute are used.
     */
    public static synchronized LockScreenTime getInstance(int hour, int minute) {
        if (mLockScreenTime == null) {
            mLockScreenTime = new LockScreenTime(hour, minute);
        }
        return mLockScreenTime;
    }
}

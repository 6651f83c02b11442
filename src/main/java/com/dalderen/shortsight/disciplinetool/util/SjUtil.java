package com.dalderen.shortsight.disciplinetool.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 锁屏: writes the lock's end to row _id 0 of table_time and asks the accessibility service to lock.
 */
public class SjUtil {
    private Context mContext;

    public SjUtil(Context context) {
        mContext = context;
    }

    /**
     * 立即锁屏hour小时minute分钟，不弹对话框
     */
    public void startLockScreenNoDia(int hour, int minute, int delSp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("finished_time", System.currentTimeMillis() / 1000 + hour * 3600 + minute * 60);
        mContext.getContentResolver().update(Uri.parse("content://com.dalderen.shortsight.firstprovider/table_time"), contentValues, "_id=0", null);
        mContext.sendBroadcast(new Intent("com.dalderen.shortsight.LOCK_SCREEN"));
    }
}

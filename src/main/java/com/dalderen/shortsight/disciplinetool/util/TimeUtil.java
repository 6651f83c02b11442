package com.dalderen.shortsight.disciplinetool.util;

public class TimeUtil {

    /**
     * 剩余锁屏秒数: finishedTime (epoch seconds) less now; 0 or less when the lock is over.
     */
    public static long calculateLockScrrenTime(int finishedTime) {
        return finishedTime - System.currentTimeMillis() / 1000;
    }
}

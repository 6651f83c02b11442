/*
 * Holds a single static method that takes the main activity.
 */
package com.dalderen.shortsight.util;

import com.dalderen.shortsight.activity.MainActivity;

/**
 * desc  : 权限获取工具类
 */
public class FloatPerUtils {

    public static void getFloat(MainActivity activity) {
    }


}

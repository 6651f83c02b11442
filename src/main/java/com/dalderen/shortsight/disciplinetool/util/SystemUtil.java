/*
 * Collapses the notification shade by finding and calling collapsePanels on the status bar service
 * through reflection.
 */
package com.dalderen.shortsight.disciplinetool.util;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemUtil {

    /**
     * 收起通知栏; does nothing where the platform refuses.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            // This is looked up at runtime. If the method is missing or the service is null, the
            // call throws and ends in the catch below.
            Method collapse = statusBarManager.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

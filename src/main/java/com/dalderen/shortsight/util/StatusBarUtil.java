/*
 * Static helpers for an activity's status bar: one fills it with a colour resource, the other
 * switches its icons to dark.
 */
package com.dalderen.shortsight.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil {
    // colorId: a colour resource id (R.color.*)
    public static void setStatusBarColor(Activity activity, int colorId) {
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect, so
        // the flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getColor(colorId));
    }

    // 状态栏深色图标 (API 23+, the app's minSdk)
    public static void StatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

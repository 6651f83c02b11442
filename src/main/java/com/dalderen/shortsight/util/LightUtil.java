/*
 * Reads and writes the system-wide brightness mode and level through Settings.System, and sets the
 * brightness of a single activity window. The system calls use the context field, which only
 * setBrightnessMode assigns, so that method must run first. Before that, the other system calls
 * throw inside their try blocks and log, and the getters return their fallbacks. Each failure,
 * such as a missing permission to write settings, is logged, not thrown.
 */
package com.dalderen.shortsight.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class LightUtil {

    Context context;

    private static final String TAG = "---"
            + LightUtil.class.getSimpleName();

    /** 标准亮度最大值 */
    public static final int MAX_BRIGHTNESS = 255;
    /** 标准亮度最小值 */
    public static final int MIN_BRIGHTNESS = 30;

    /**
     * Returns 0 when the read fails, which equals the manual mode constant, so a failure looks
     * like manual mode.
     */
    public int getBrightnessMode(){
        int brightnessMode = 0;
        try {
            brightnessMode = Settings.System.getInt(context.getContentResolver(),  Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.e(TAG, "获得当前屏幕的亮度模式失败：", e);
        }
        return brightnessMode;
    }

    public   void setBrightnessMode(Context context,int brightnessMode) {
        this.context=context;
        try {

            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    brightnessMode
                    );
        } catch (Exception e) {
            Log.d(TAG, "设置当前屏幕的亮度模式失败：", e);
        }
    }

    public int getSysScreenBrightness() {
        // Falls back to 255, the full level, when the read fails.
        int screenBrightness =  MAX_BRIGHTNESS;
        try {
            screenBrightness = Settings.System.getInt(context.getContentResolver(),  Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Log.e(TAG, "获得当前系统的亮度值失败：", e);
        }
        return screenBrightness;
    }

    public    void setSysScreenBrightness(int screenBrightness) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(resolver,  Settings.System.SCREEN_BRIGHTNESS, screenBrightness);
            // Notifying the setting's URI tells registered content observers about the new level.
            resolver.notifyChange(uri, null);
        } catch (Exception e) {
            Log.e(TAG, "设置当前系统的亮度值失败：", e);
        }
    }

    /**
     * 通过改变 Activity Window Attributes中的亮度参数来动态改变当前Activity的window对象亮度
     */
    public void setActScreenBrightness(Activity mActivity, int dstBrightness) {

        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Maps the 0-255 scale onto the window's 0-1 range: 128 gives about 0.502.
        lp.screenBrightness = (float)dstBrightness / (float)MAX_BRIGHTNESS;
        mActivity.getWindow().setAttributes(lp);
    }

    private void recoverBrightnessSetting(Activity mActivity, int brightnessMode, int screenBrightness) {
        setBrightnessMode(context,brightnessMode);
        setSysScreenBrightness(screenBrightness);
        // Passing -255 yields -1.0, which tells the window to stop overriding and follow the
        // system brightness.
        setActScreenBrightness(mActivity,-MAX_BRIGHTNESS);
    }


}

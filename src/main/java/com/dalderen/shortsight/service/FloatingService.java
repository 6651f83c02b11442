/*
 * Shows a small colored dot over other apps while the service runs. SitRightActivity starts it
 * when its switch is turned on and stops it when the switch is turned off. Its check results reach
 * the dot through the static setRedShan and setGreenShan calls. Those calls reach the dot only
 * through the static reference, and that reference is set only once the window has been added.
 */
package com.dalderen.shortsight.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.view.PickView;

/**
 * While running, shows a small round indicator over other apps: red when the face is too close,
 * green otherwise.
 */
public class FloatingService extends Service {

    /**
     * The running service, or null, so the static setters do nothing when it is not running.
     */
    private static FloatingService service;

    private WindowManager mWindowManager;
    private View mView;
    private GradientDrawable mShape;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the overlay permission the window cannot be added; the indicator stays hidden.
        if (!Settings.canDrawOverlays(this)) {
            return;
        }
        mShape = new GradientDrawable();
        mShape.setShape(GradientDrawable.OVAL);
        // The dot starts green until the first check result arrives.
        mShape.setColor(ContextCompat.getColor(this, R.color.green));
        mView = new View(this);
        mView.setBackground(mShape);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O onward an overlay window must use TYPE_APPLICATION_OVERLAY. Earlier
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // The window is not focusable, so key input keeps going to the app underneath. Only the
        // small dot covers the screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.END | Gravity.TOP;
        params.width = PickView.dip2px(this, 24);
        // The height equals the width, so the oval is drawn as a circle.
        params.height = params.width;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mView, params);
        // This is set only after addView succeeds. Without the permission it stays null, mShape is
        // never used, and the setters do nothing.
        service = this;
    }

    public static void setRedShan() {
        setColor(R.color.red);
    }

    public static void setGreenShan() {
        setColor(R.color.green);
    }

    private static void setColor(int color) {
        if (service != null) {
            // Changing the drawable's color redraws the dot at once. SitRightActivity calls this
            // from the UI thread.
            service.mShape.setColor(ContextCompat.getColor(service, color));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an instance that added its view removes it. One that returned early without the
        // permission has a null mView and skips this.
        if (service == this) {
            service = null;
            mWindowManager.removeView(mView);
        }
    }
}

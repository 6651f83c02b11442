package com.dalderen.shortsight.present;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dalderen.shortsight.viewinterface.MainView;

/**
 * Permission requests of the distance monitoring screen; the screen's onActivityResult handles
 * the answers.
 */
public class MainPresent {

    /**
     * MainActivity's REQUEST_OVERLAY.
     */
    private static final int REQUEST_OVERLAY = 163;

    private MainView mainView;

    public MainPresent(MainView mainView) {
        this.mainView = mainView;
    }

    /**
     * Asks for the overlay permission with request code 0 when it is missing.
     */
    public void getFloatPer(Activity activity) {
        if (!checkPermission(activity)) {
            activity.startActivityForResult(overlayIntent(activity), 0);
        }
    }

    public boolean checkPermission(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    public void requestOverlayPermission(Activity activity) {
        activity.startActivityForResult(overlayIntent(activity), REQUEST_OVERLAY);
    }

    public void requestAccessibilityPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    private Intent overlayIntent(Activity activity) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
    }
}

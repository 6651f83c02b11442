/*
 * Tests the screen lock end to end. The lock's end time lives in a content provider row. A
 * LOCK_SCREEN broadcast, or certain accessibility and system-dialog events, lead the accessibility
 * service to show a countdown overlay through FloatingWindow while that time is ahead. The overlay
 * ends when time runs out, when the right code is typed on its keypad, or when the call button is
 * pressed. Lock times come from MainActivity's rest timer and SjActivity's picker, and reset runs
 * around each test so the FloatingWindow singleton and its countdown never carry over.
 */
package com.dalderen.shortsight.disciplinetool.lockScreenService;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Switch;
import android.widget.TextView;

import com.dalderen.shortsight.App;
import com.dalderen.shortsight.MenuTest;
import com.dalderen.shortsight.R;
import com.dalderen.shortsight.SettingsTest;
import com.dalderen.shortsight.activity.MainActivity;
import com.dalderen.shortsight.activity.MenuActivity;
import com.dalderen.shortsight.disciplinetool.SjActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Row _id 0 of this table holds finished_time, the lock's end in seconds since the epoch; the
     * countdown test shows it going back to 0 once a lock ends.
     */
    static final Uri TIME = Uri.parse("content://com.dalderen.shortsight.firstprovider/table_time");

    @Before
    @After
    public void reset() {
        FloatingWindow w = ReflectionHelpers.getStaticField(FloatingWindow.class, "floatingWindow");
        if (w != null) w.hideFloatWindow(); // stops its countdown thread
        // Nulling the singleton makes the next getInstance build a fresh window.
        ReflectionHelpers.setStaticField(FloatingWindow.class, "floatingWindow", null);
        MainActivity.isOpen = false;
    }

    static LockScreenAccessibilityService service() {
        // setupService only runs onCreate, so onServiceConnected is called by hand.
        LockScreenAccessibilityService s = Robolectric.setupService(LockScreenAccessibilityService.class);
        s.onServiceConnected();
        return s;
    }

    static List<View> overlays(Context c) {
        List<View> l = new ArrayList<>();
        // Keeps only windows holding countdown_view, so other windows the app adds do not count as
        // locks.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.countdown_view) != null) l.add(v);
        return l;
    }

    static long now() {
        // Seconds, matching the unit stored in finished_time.
        return System.currentTimeMillis() / 1000;
    }

    static void finishAt(long t) {
        ContentValues v = new ContentValues();
        v.put("finished_time", t);
        // Updates rather than inserts, so the provider must already hold row _id 0.
        App.mApp.getContentResolver().update(TIME, v, "_id=0", null);
    }

    static long finished() {
        try (Cursor c = App.mApp.getContentResolver().query(TIME, null, "_id=0", null, null)) {
            c.moveToNext();
            return c.getLong(c.getColumnIndex("finished_time"));
        }
    }

    /** The lock written since {@code before} ends {@code seconds} after it was written. */
    static void assertLockedFor(long seconds, long before) {
        long f = finished();
        // With before 1000 and seconds 300, f must lie between 1300 and now() + 300; the upper
        // bound allows for time passing while the lock was written.
        assertTrue(f + " " + before, f >= before + seconds && f <= now() + seconds);
    }

    static void lockCheck() {
        App.mApp.sendBroadcast(new Intent("com.dalderen.shortsight.LOCK_SCREEN"));
        // The receiver runs on the main looper, which is idled so the check happens before this
        // returns.
        ShadowLooper.idleMainLooper();
    }

    static ActivityController<MainActivity> main() {
        // A front camera and the camera permission are set up first so MainActivity can open the
        // camera during setup.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(App.mApp).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void restTimerLocksEveryIntervalUntilSwitchedOff() {
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenAccessibilityService s = service();
        ActivityController<MainActivity> main = main();
        Switch sw = main.get().findViewById(R.id.switch_xx);
        sw.performClick();
        // One second short of the 3600 s interval, no overlay is up yet.
        assertEquals("60分钟后锁屏5分钟", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3599, SECONDS);
        assertTrue(overlays(s).isEmpty());
        long before = now();
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(1, overlays(s).size());
        // The lock written at the 3600th second runs 300 s, the 5 minutes named in the toast.
        assertLockedFor(300, before);
        assertEquals(2, ShadowToast.shownToastCount()); // next cycle armed
        // Switching off cancels the timer: a whole interval later no new toast appears.
        sw.performClick();
        ShadowLooper.idleMainLooper(3600, SECONDS);
        assertEquals(2, ShadowToast.shownToastCount());
        sw.performClick();
        // After switching on again (third toast) and destroying the screen, another interval
        // passes with the count still 3.
        main.destroy();
        ShadowLooper.idleMainLooper(3600, SECONDS);
        assertEquals(3, ShadowToast.shownToastCount()); // the timer ends with the screen
    }

    @Test
    public void restTimerWithoutOverlayPermissionAsksForIt() {
        MainActivity a = main().get();
        Switch sw = a.findViewById(R.id.switch_xx);
        sw.performClick();
        // Without overlay permission the switch stays off and a dialog asks first.
        assertFalse(sw.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_pos).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        assertEquals(163, r.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, any result, even canceled, sends the user on to the
        // accessibility settings.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void sjLocksForThePickedTimeAndOpensStatistics() {
        LockScreenAccessibilityService s = service();
        SjActivity a = Robolectric.setupActivity(SjActivity.class);
        MenuTest.click(a.findViewById(R.id.rel_time));
        Dialog d = ShadowDialog.getLatestDialog();
        // One step on m_view and two on s_view give 1 hour 2 minutes, so the lock lasts 62 × 60 =
        // 3720 s.
        SettingsTest.drag(d.findViewById(R.id.m_view), 1);
        SettingsTest.drag(d.findViewById(R.id.s_view), 2);
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("1小时2分钟", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        long before = now();
        MenuTest.click(a.findViewById(R.id.btn_lock));
        // Idles the looper so whatever the lock click queued runs before overlays are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, overlays(s).size());
        assertLockedFor(3720, before);
        MenuTest.click(a.findViewById(R.id.rel_stayup));
        assertEquals(StayupStatisticActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static String boxes(View o) {
        ViewGroup box = o.findViewById(R.id.activationCode);
        StringBuilder b = new StringBuilder();
        // Joins the text of every child of activationCode, so empty boxes add nothing.
        for (int i = 0; i < box.getChildCount(); i++) b.append(((TextView) box.getChildAt(i)).getText());
        return b.toString();
    }

    static void type(View o, int... keys) {
        // Key k clicks tv0 to tv11 by index; in these tests key 10 removes the last digit.
        for (int k : keys) o.findViewById(new int[]{R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5,
                R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv10, R.id.tv11}[k]).performClick();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 60 times, 100 ms apart, for about 6 s, and returns quietly on timeout so
        // callers assert afterward; the real sleeps give the countdown time to tick while the main
        // looper is idled.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void overlayCountsDownTakesTheCodeCallsAndEnds() throws Exception {
        LockScreenAccessibilityService s = service();
        // An end time 5 s in the past shows no overlay.
        finishAt(now() - 5);
        lockCheck();
        assertTrue(overlays(s).isEmpty());
        finishAt(now() + 100);
        lockCheck();
        // A second check while locked still leaves one overlay, not two.
        lockCheck();
        assertEquals(1, overlays(s).size());
        View o = overlays(s).get(0);
        TextView count = o.findViewById(R.id.countdown_view);
        waitFor(() -> count.getText().toString().startsWith("00:01:3"));
        // Starting from 100 s (00:01:40), one or two ticks give 00:01:39 or 00:01:38.
        assertTrue(count.getText().toString().matches("00:01:3[89]"));

        type(o, 1, 2);
        assertEquals("12", boxes(o));
        type(o, 10);
        assertEquals("1", boxes(o));
        // Keys 11, 5, 6, 7, 8 end in a rejected code: a toast and emptied boxes.
        type(o, 11, 5, 6, 7, 8);
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        assertEquals("", boxes(o));
        // The keys 1, 2, 3, 4 are accepted: the overlay closes and the menu is opened.
        type(o, 1, 2, 3, 4);
        assertTrue(overlays(s).isEmpty());
        assertEquals(MenuActivity.class.getName(), shadowOf(App.mApp).getNextStartedActivity().getComponent().getClassName());

        finishAt(now() + 2);
        lockCheck();
        assertEquals(1, overlays(s).size());
        // The same view o is shown again, with its boxes emptied after the accepted code.
        assertEquals("", boxes(o)); // the right code was cleared too
        waitFor(() -> overlays(s).isEmpty());
        assertTrue(overlays(s).isEmpty());
        // When the countdown runs out, the overlay closes and finished_time is reset to 0.
        assertEquals(0, finished());

        finishAt(now() + 100);
        lockCheck();
        // The call button closes the overlay and opens the dialer.
        overlays(s).get(0).findViewById(R.id.iv_call).performClick();
        assertTrue(overlays(s).isEmpty());
        assertEquals(Intent.ACTION_DIAL, shadowOf(App.mApp).getNextStartedActivity().getAction());
    }

    static void event(LockScreenAccessibilityService s, String pkg) {
        // A window-state change carrying only a package name, delivered straight to the service.
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        s.onAccessibilityEvent(e);
    }

    @Test
    public void appsHomeAndRecentsRunTheLockCheck() {
        LockScreenAccessibilityService s = service();
        finishAt(now() + 600);
        event(s, "com.dalderen.shortsight");
        event(s, "com.android.systemui");
        event(s, "com.example.game");
        event(s, "com.android.contacts");
        // With these four events in this order and a second's wait, no overlay appears although
        // the lock is active.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(overlays(s).isEmpty());
        // A lone event from another app shows the overlay after exactly 150 ms: not at 149, but at
        // 150.
        event(s, "com.example.game");
        ShadowLooper.idleMainLooper(149, MILLISECONDS);
        assertTrue(overlays(s).isEmpty());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(1, overlays(s).size());
        for (String reason : new String[]{"homekey", "recentapps"}) {
            // Each reason starts from a hidden overlay, and the close-system-dialogs broadcast
            // with homekey or recentapps brings it back.
            FloatingWindow.getInstance(s).hideFloatWindow();
            App.mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            ShadowLooper.idleMainLooper();
            assertEquals(reason, 1, overlays(s).size());
        }
    }
}

/*
 * Robolectric tests of the eye-care overlays: the switch on HyActivity for type "flg" or "hy", the
 * night timer run by MenuActivity, and MenuActivity.isCurrentInTimeScope. Starts and stops of the
 * overlay services are checked through the shadow application's service queues. The tests also
 * drive the overlay-permission dialog and its result, and inspect the window each overlay service
 * adds. The App.mApp flags are reset before each test. The default time zone, which at() moves so
 * that the real clock reads a chosen hour, is restored after each test.
 */
package com.dalderen.shortsight;

import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import com.dalderen.shortsight.activity.HyActivity;
import com.dalderen.shortsight.activity.MenuActivity;
import com.dalderen.shortsight.service.FlgService;
import com.dalderen.shortsight.service.HyService;
import com.dalderen.shortsight.util.SpUtils;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HyTest {
    /**
     * Saved once when the class loads, so tearDown can put back the zone that at() replaces.
     */
    static final TimeZone TZ = TimeZone.getDefault();
    ShadowApplication app;

    @Before
    public void setUp() {
        // isFlg and isHy live on the application object, so they carry over between tests;
        // HyActivity shows them on its switch, as the first test checks.
        App.mApp.isFlg = false;
        App.mApp.isHy = false;
        app = shadowOf(App.mApp);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(TZ);
    }

    // The rule reads the real clock in the default zone: pick a whole-hour zone where it is now
    // h o'clock (h+1 if the hour turns meanwhile).
    static void at(int h) {
        // Shifts the UTC hour to h, kept within -12..11. Example: h = 22 at 18 UTC gives
        // floorMod(16, 24) - 12 = 4. Example: h = 3 at 20 UTC gives floorMod(-5, 24) - 12 = 19 -
        // 12 = 7, and 20 + 7 = 27, which is 3 o'clock.
        int off = Math.floorMod(h - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // Etc/GMT zone names have inverted signs, so off = 4 needs "Etc/GMT-4", which is UTC+4;
        // every offset from -12 to 11 names an existing zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (off > 0 ? "-" : "+") + Math.abs(off)));
    }

    static Switch open(String type) {
        Intent i = new Intent(App.mApp, HyActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(HyActivity.class, i).setup().get().findViewById(R.id.switch_hy);
    }

    static void is(Class<?> s, Intent i) {
        assertEquals(s.getName(), i.getComponent().getClassName());
    }

    // Checks the service's overlay covers the screen untouchable and goes on destroy; gives its colour.
    static int overlay(Class<? extends Service> s) {
        // create() alone runs onCreate, which adds the overlay when canDrawOverlays is true; the
        // last view the window manager holds is taken to be that overlay.
        ServiceController<? extends Service> c = Robolectric.buildService(s).create();
        ShadowWindowManagerImpl wm = Shadow.extract(c.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        View v = views.get(views.size() - 1);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
        assertEquals(TYPE_APPLICATION_OVERLAY, p.type);
        assertEquals(MATCH_PARENT, p.height);
        assertEquals(FLAG_NOT_TOUCHABLE | FLAG_NOT_FOCUSABLE, p.flags & (FLAG_NOT_TOUCHABLE | FLAG_NOT_FOCUSABLE));
        int color = ((ColorDrawable) v.getBackground()).getColor();
        c.destroy();
        assertFalse(wm.getViews().contains(v));
        assertTrue(Color.alpha(color) < 255);
        return color;
    }

    @Test
    public void flgSwitchAsksPermissionAndStartsOverlay() {
        App.mApp.isFlg = true;
        Switch s = open("flg");
        assertTrue(s.isChecked());
        s.setChecked(false);
        assertFalse(App.mApp.isFlg);
        is(FlgService.class, app.getNextStoppedService());

        s.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity a = shadowOf((HyActivity) s.getContext());
        ShadowActivity.IntentForResult r = a.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        assertEquals(0, r.requestCode);
        // The result arrives while canDrawOverlays is still false, so the screen reports failure
        // and no service is started.
        a.receiveResult(r.intent, 0, null);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedService());
        ShadowWindowManagerImpl wm = Shadow.extract(App.mApp.getSystemService(Context.WINDOW_SERVICE));
        int windows = wm.getViews().size();
        // Building FlgService directly shows that OverlayService adds no window without the
        // permission and so has none to remove on destroy.
        ServiceController<FlgService> denied = Robolectric.buildService(FlgService.class).create();
        assertEquals(windows, wm.getViews().size()); // no overlay without the permission
        denied.destroy(); // and nothing to remove
        ShadowSettings.setCanDrawOverlays(true);
        // The same result after the grant starts FlgService and stops HyService; the hy test below
        // checks the reverse, so the two overlays are never both started.
        a.receiveResult(r.intent, 0, null);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        is(FlgService.class, app.getNextStartedService());
        is(HyService.class, app.getNextStoppedService());

        s.setChecked(false);
        // With the permission already granted, turning the switch on starts FlgService without
        // going through the dialog.
        s.setChecked(true);
        is(FlgService.class, app.getNextStoppedService());
        is(FlgService.class, app.getNextStartedService());
        is(HyService.class, app.getNextStoppedService());
        int c = overlay(FlgService.class);
        assertTrue(Color.red(c) > Color.blue(c));
    }

    @Test
    public void hySwitchAndMenuTimerStartOnlyAtNight() {
        ShadowSettings.setCanDrawOverlays(true);
        at(12);
        Switch s = open("hy");
        assertFalse(s.isChecked());
        s.setChecked(true);
        assertTrue(App.mApp.isHy);
        assertNull(app.getNextStartedService());

        at(22);
        s.setChecked(false);
        is(HyService.class, app.getNextStoppedService());
        s.setChecked(true);
        is(HyService.class, app.getNextStartedService());
        is(FlgService.class, app.getNextStoppedService());
        // While HyService is reported as already running, turning the switch on again starts
        // nothing, so a running overlay is not started twice.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(App.mApp, HyService.class);
        ShadowActivityManager am = shadowOf((ActivityManager) App.mApp.getSystemService(Context.ACTIVITY_SERVICE));
        am.setServices(Collections.singletonList(running));
        s.setChecked(false);
        s.setChecked(true);
        assertNull(app.getNextStartedService());
        am.setServices(Collections.emptyList());

        // A false first-launch flag keeps MenuActivity from showing the consent dialog, which
        // would otherwise cover the menu.
        SpUtils.setFirst(App.mApp, false);
        at(12);
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        // Idling the main looper through 60 s of scheduled time runs the menu's timer: at noon it
        // starts nothing, and at 22 o'clock it starts HyService.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(app.getNextStartedService());
        at(22);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        is(HyService.class, app.getNextStartedService());
        menu.destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(app.getNextStartedService()); // the timer ends with the menu
        int c = overlay(HyService.class);
        assertTrue(Color.red(c) + Color.green(c) + Color.blue(c) < 150);
    }

    @Test
    public void timeScopeAcrossMidnightAndWithinDay() {
        at(22);
        // 18:00 to 06:00 spans midnight, so 22:00 and 03:00 fall inside it and 12:00 outside;
        // 08:00 to 14:00 lies within one day and holds only 12:00.
        assertTrue(MenuActivity.isCurrentInTimeScope(18, 0, 6, 0));
        assertFalse(MenuActivity.isCurrentInTimeScope(8, 0, 14, 0));
        at(3);
        assertTrue(MenuActivity.isCurrentInTimeScope(18, 0, 6, 0));
        assertFalse(MenuActivity.isCurrentInTimeScope(8, 0, 14, 0));
        at(12);
        assertFalse(MenuActivity.isCurrentInTimeScope(18, 0, 6, 0));
        assertTrue(MenuActivity.isCurrentInTimeScope(8, 0, 14, 0));
    }
}

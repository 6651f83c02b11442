/*
 * Exercises the settings reached from MainActivity: the distance wheel dialog, the two rest-time
 * pickers, the brightness switch, SetActivity's fields and switches, and PickerScrollView on its
 * own. Setup saves a 45 cm limit before building MainActivity and clears its start queue, so
 * assertions see only what the test's own clicks started. open clicks an entry and returns the
 * dialog it showed. drag scrolls a wheel by whole or fractional items with one down, move and up
 * touch; PostureTest and LockTest reuse drag.
 */
package com.dalderen.shortsight;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dalderen.shortsight.activity.*;
import com.dalderen.shortsight.service.FloatingService;
import com.dalderen.shortsight.util.SpUtils;
import com.dalderen.shortsight.view.PickerScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        new MonitoringTest().setUp();
        // Clears the static MainActivity reference so nothing from an earlier test is reused.
        MainActivity.mainActivity = null;
        // Saved before the build so the distance wheel opens at 45.
        SpUtils.saveHp("45");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(main).clearNextStartedActivities();
    }

    /** Drags the wheel by n items (positive: later items come up) and lifts. */
    public static void drag(View wheel, float n) {
        // One item is taken as 40 dp, converted to pixels with the screen density; for example n =
        // 1.4 moves the finger 56 dp.
        float d = n * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // The finger moves from y 200 to 200 - d, so a positive n drags upward; a single move
        // event is sent before the lift.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 50, 200 - d, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 50, 200 - d, 0));
    }

    Dialog open(int id) {
        // Returns whatever dialog Robolectric saw last, so the click must show a new dialog or an
        // older one comes back.
        MenuTest.click(main.findViewById(id));
        return ShadowDialog.getLatestDialog();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void distanceWheelOpensAtSavedValueAndSavesOnlyOnSure() {
        Dialog d = open(R.id.rel_dis);
        // One step from 45 shows 46, but cancel must leave both saved limits (45 and 30) and the
        // label unchanged.
        drag(d.findViewById(R.id.lv), 1);
        d.findViewById(R.id.btn_cancle).performClick();
        assertFalse(d.isShowing());
        assertEquals("45", SpUtils.getHp());
        assertEquals("30", SpUtils.getSp());
        assertEquals("(45cm)", text(main, R.id.tv_yj_dis));

        d = open(R.id.rel_dis);
        drag(d.findViewById(R.id.lv), 1);
        // Sure saves the picked 46 as both limits at once, overwriting the separate 30.
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("(46cm)", text(main, R.id.tv_yj_dis));
        assertEquals("46", SpUtils.getHp());
        assertEquals("46", SpUtils.getSp());
    }

    @Test
    public void restPickersSetIntervalAndDurationTexts() {
        Dialog d = open(R.id.time_pick1);
        // From the opening values, one step on m_view and two on s_view read as 62 minutes, the
        // same as one hour and two minutes.
        drag(d.findViewById(R.id.m_view), 1);
        drag(d.findViewById(R.id.s_view), 2);
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("每隔多少分钟进行休息(62min)", text(main, R.id.tv_jxxx));

        d = open(R.id.time_pick2);
        // Only s_view moves here; three steps give 3 min.
        drag(d.findViewById(R.id.s_view), 3);
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("休息间隔(3min)", text(main, R.id.tv_xxjg));
    }

    @Test
    public void autoBrightnessStoresModeOrAsksForWriteSettings() throws Exception {
        // With write access allowed, the click stores mode 1 (automatic) and starts no settings
        // screen.
        main.findViewById(R.id.switch_light).performClick();
        assertTrue(SpUtils.isLight());
        assertEquals(1, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.switch_light).performClick();
        assertEquals(0, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Denying the write-settings app op makes the next switch-on fail: the switch springs
        // back, the saved flag stays false, the mode stays 0, and a toast and the write-settings
        // screen follow.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        Switch light = main.findViewById(R.id.switch_light);
        light.performClick();
        assertFalse(light.isChecked());
        assertFalse(SpUtils.isLight());
        assertEquals(0, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals("请在该设置页面勾选，才可以自动调节", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Advances the main looper's clock, running every message due within ms.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the private isJc flag by reflection, so the field name must match MainActivity's.
     */
    boolean isJc() throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("isJc");
        f.setAccessible(true);
        return f.getBoolean(main);
    }

    @Test
    public void setScreenSavesSettingsAndOpensEntries() throws Exception {
        main.findViewById(R.id.ll_set).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Floating is saved as off before SetActivity opens, so the st switch's first click turns
        // it on.
        SpUtils.saveIsFloat(false);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.et_hpjl)).setText("50");
        set.findViewById(R.id.btn_hpjl).performClick();
        ((EditText) set.findViewById(R.id.et_spjl)).setText("40");
        set.findViewById(R.id.btn_spjl).performClick();
        assertEquals("50", SpUtils.getHp());
        assertEquals("40", SpUtils.getSp());
        // Restarting MainActivity's lifecycle re-reads the saved limits: 50 shows in the label and
        // lands, as longs, in hpjl and spjl.
        controller.pause().stop().restart().start().resume(); // back from 设置: the limits apply
        assertEquals("(50cm)", text(main, R.id.tv_yj_dis));
        assertEquals(50L, (long) ReflectionHelpers.getField(main, "hpjl"));
        assertEquals(40L, (long) ReflectionHelpers.getField(main, "spjl"));

        ((EditText) set.findViewById(R.id.et_sj)).setText("3");
        set.findViewById(R.id.btn_sj).performClick();
        assertEquals("3", SpUtils.getSj());
        // After saving 3, the flag stays false through 5200 + 4850 = 10050 ms and is true by 10150
        // ms, so it turns on within that last 100 ms.
        idle(5200);
        assertFalse(isJc());
        idle(4850);
        assertFalse(isJc());
        idle(100);
        assertTrue(isJc());
        ((EditText) set.findViewById(R.id.et_sj)).setText("0"); // while the window is open
        set.findViewById(R.id.btn_sj).performClick();
        assertTrue(isJc());
        idle(30000);
        assertTrue(isJc());

        // Each click flips the saved isF flag and starts or stops FloatingService, read here
        // through MainActivity's shadow.
        set.findViewById(R.id.st).performClick();
        assertTrue(SpUtils.isF());
        assertEquals(FloatingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        set.findViewById(R.id.st).performClick();
        assertFalse(SpUtils.isF());
        assertEquals(FloatingService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        set.findViewById(R.id.btn_jkjl).performClick();
        assertEquals(JkjlActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        set.findViewById(R.id.tv_xy).performClick();
        assertEquals(AgreementActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // tv_finish closes both SetActivity and MainActivity.
        set.findViewById(R.id.tv_finish).performClick();
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void wheelSettlesOnNearestItemWithinTheList() {
        // Built without attributes and outside any dialog, to test the wheel alone.
        PickerScrollView wheel = new PickerScrollView(main, null);
        wheel.setData(java.util.Arrays.asList("a", "b", "c", "d", "e"));
        String[] got = new String[1];
        wheel.setOnSelectListener(s -> got[0] = s);
        wheel.setSelected("c");
        // x is not in the data, so the selection stays at c and the next drags start from there.
        wheel.setSelected("x");
        // 1.4 items rounds to one item, moving c to d; -1.6 then rounds to two items back, moving
        // d to b.
        drag(wheel, 1.4f);
        assertEquals("d", got[0]);
        drag(wheel, -1.6f);
        assertEquals("b", got[0]);
        // Drags of nine items past either end stop at the last or first item, e and a.
        drag(wheel, 9);
        assertEquals("e", got[0]);
        drag(wheel, -9);
        assertEquals("a", got[0]);
    }
}

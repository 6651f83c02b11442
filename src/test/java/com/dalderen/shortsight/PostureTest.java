/*
 * Drives the posture check end to end, with face detection and YUV images replaced by shadows. The
 * distance screen is switched on, the menu opens the posture screen, and switching the posture
 * check on is expected to close the distance screen while the floating indicator service keeps
 * running. The test then raises the posture limit through a wheel dialog and feeds two camera
 * frames with set eye distances. It checks the warning text and the indicator colour on each side
 * of that limit. Finally it checks how the menu label follows the posture check as it is turned
 * off and as a new distance screen replaces it.
 */
package com.dalderen.shortsight;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalderen.shortsight.activity.MainActivity;
import com.dalderen.shortsight.activity.MenuActivity;
import com.dalderen.shortsight.activity.SitRightActivity;
import com.dalderen.shortsight.service.FloatingService;
import com.dalderen.shortsight.shadows.ShadowFaceDetector;
import com.dalderen.shortsight.shadows.ShadowYuvImage;
import com.dalderen.shortsight.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFaceDetector.class, ShadowYuvImage.class})
public class PostureTest {

    @Before
    public void setUp() throws Exception {
        // Borrows MonitoringTest's setup rather than repeating it; this class only adds the
        // first-run flag on top.
        new MonitoringTest().setUp();
        SpUtils.setFirst(App.mApp, false);
    }

    // Casts the found view to TextView, so the id must name a TextView or the cast throws.
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void postureCheckTakesTheCameraAndWarnsWhenTooClose() throws Exception {
        ActivityController<MainActivity> distance = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = distance.get();
        main.findViewById(R.id.switch_open_check).performClick();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuTest.click(menu.get().findViewById(R.id.rel_sctj));
        // The posture screen is built from the intent the menu click started, so it gets whatever
        // that click put in it.
        SitRightActivity sit = Robolectric.buildActivity(SitRightActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).setup().get();

        sit.findViewById(R.id.switch_zz).performClick();
        assertTrue(main.isFinishing());
        assertFalse(MainActivity.isOpen);
        // The old distance screen is run to destroy before the service queues are read, so the
        // assertion below also covers its teardown.
        distance.pause().stop().destroy();
        ShadowApplication app = shadowOf(App.mApp);
        // Skips the first started service so the next read is the one the posture switch started.
        app.getNextStartedService(); // the distance screen's indicator
        assertEquals(FloatingService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertNull(app.getNextStoppedService()); // the posture check keeps it
        // A live service instance is needed so MonitoringTest.color can read the indicator's
        // colour.
        FloatingService indicator = Robolectric.setupService(FloatingService.class);
        assertEquals("(40cm)", text(sit, R.id.tv_zz_dis));
        MenuTest.click(sit.findViewById(R.id.rel_zz_dis));
        Dialog d = ShadowDialog.getLatestDialog();
        // Five items up from the 40 cm default lands on 45 cm, which is both shown and saved.
        SettingsTest.drag(d.findViewById(R.id.lv), 5);
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("(45cm)", text(sit, R.id.tv_zz_dis));
        assertEquals("45", SpUtils.getZzDis());

        // 35 cm is under the 45 cm limit just set, so the warning shows and the indicator turns
        // red.
        ShadowFaceDetector.eyesDistance = 64f; // 600 / (64 * 100 / 480) - 10 = 35 cm
        MonitoringTest.frame(sit, "mBackgroundHandler");
        assertEquals(View.VISIBLE, sit.findViewById(R.id.tv_err).getVisibility());
        assertEquals(sit.getColor(R.color.red), MonitoringTest.color(indicator));
        // 48 gives 600 / (48 * 100 / 480) - 10 = 600 / 10 - 10 = 50 cm, above 45, so the warning
        // hides and the indicator turns green.
        ShadowFaceDetector.eyesDistance = 48f; // 50 cm
        MonitoringTest.frame(sit, "mBackgroundHandler");
        assertEquals(View.GONE, sit.findViewById(R.id.tv_err).getVisibility());
        assertEquals(sit.getColor(R.color.green), MonitoringTest.color(indicator));
        // Switching the check off stops the indicator service; the second click turns it back on
        // for the menu checks below.
        sit.findViewById(R.id.switch_zz).performClick();
        assertEquals(FloatingService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        sit.findViewById(R.id.switch_zz).performClick();

        // Pausing and resuming the menu runs its resume again, so the label is read afresh.
        menu.pause().resume();
        assertEquals("已开启", text(menu.get(), R.id.tv_ztjz));
        // Opening a new distance screen is expected to finish the posture screen, after which the
        // menu shows the other label.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(sit.isFinishing());
        menu.pause().resume();
        assertEquals("未开启", text(menu.get(), R.id.tv_ztjz));
    }
}

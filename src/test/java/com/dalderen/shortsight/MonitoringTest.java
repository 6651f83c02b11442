/*
 * Robolectric tests of MainActivity's distance monitoring. The switch starts FloatingService and
 * the camera, and preview frames run through the activity's background handler. The measured
 * distance is shown, stored in the disdata table and reflected in the floating window's colour.
 * The camera is released on destroy or when monitoring is turned off. The second test drives the
 * back key and the answers to the overlay, accessibility and runtime permission requests.
 * CloudFaceTest reuses setUp and frame.
 */
package com.dalderen.shortsight;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dalderen.shortsight.activity.MainActivity;
import com.dalderen.shortsight.activity.MenuActivity;
import com.dalderen.shortsight.activity.SitRightActivity;
import com.dalderen.shortsight.service.FloatingService;
import com.dalderen.shortsight.shadows.ShadowFaceDetector;
import com.dalderen.shortsight.shadows.ShadowYuvImage;
import com.dalderen.shortsight.util.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFaceDetector.class, ShadowYuvImage.class})
public class MonitoringTest {

    @Before
    public void setUp() throws Exception {
        // Rows left by earlier tests would break the single-row check in the first test.
        new RecordsTest().emptyDatabase();
        MainActivity.isOpen = false;
        SitRightActivity.isOpen = false;
        ShadowFaceDetector.eyesDistance = null;
        // A front camera with id 0 is registered so the screen can open a camera; the second test
        // clears it to see the screen without one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(App.mApp).grantPermissions(Manifest.permission.CAMERA);
    }

    static Camera camera(Activity a) {
        // Reads the mCamera field of the view with id camera by reflection; it is null while no
        // camera is open.
        return ReflectionHelpers.getField(a.findViewById(R.id.camera), "mCamera");
    }

    /** One 640x480 preview frame through the screen's camera and its background thread. */
    static void frame(Activity a, String handler) throws InterruptedException {
        Thread.sleep(150); // the screens take one frame per 100 ms of the real clock
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of a YUV 4:2:0 frame: 307200 luma bytes plus
        // 153600 chroma bytes.
        shadowOf(camera(a)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Idling the handler's looper runs the work the callback queued there, and idling the main
        // looper then runs what that work posted back to the UI.
        shadowOf(ReflectionHelpers.<Handler>getField(a, handler).getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    static int color(FloatingService s) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The floating window is taken to be the last view added; its GradientDrawable colour is a
        // ColorStateList, read in its default state.
        return ((GradientDrawable) views.get(views.size() - 1).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void monitoringSwitchWatchesTheDistance() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.switch_open_check).performClick();
        assertEquals(FloatingService.class.getName(), shadowOf(App.mApp).getNextStartedService().getComponent().getClassName());
        FloatingService s = Robolectric.setupService(FloatingService.class);

        ShadowFaceDetector.eyesDistance = 96f; // 600 / (96 * 100 / 480) - 10 = 20 cm, under the 30 cm default
        frame(a, "mBackgroundHandler");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_err).getVisibility());
        assertEquals("距离20CM", ((TextView) a.findViewById(R.id.tv_eye_dis)).getText().toString());
        assertEquals(a.getColor(R.color.red), color(s));
        // Raw SQL returns every column as text; the row holds id 1, dis 20, errdis 30 (the
        // default), isHp 0, isAlert 1 and light 0.
        List<DbModel> rows = DbUtils.getDb().findDbModelAll(new SqlInfo("SELECT id, dis, errdis, isHp, isAlert, light FROM disdata"));
        assertEquals(1, rows.size());
        assertEquals("1 20 30 0 1 0", String.join(" ", rows.get(0).getString("id"), rows.get(0).getString("dis"), rows.get(0).getString("errdis"),
                rows.get(0).getString("isHp"), rows.get(0).getString("isAlert"), rows.get(0).getString("light")));

        ShadowFaceDetector.eyesDistance = null;
        frame(a, "mBackgroundHandler");
        assertEquals(a.getColor(R.color.green), color(s));

        Camera old = camera(a);
        c.pause().stop().destroy();
        assertTrue(shadowOf(old).isReleased()); // for the next screen
        shadowOf(App.mApp).getNextStoppedService(); // onDestroy stops it too
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The switch comes back on because MainActivity.isOpen is static and still true, and the
        // new screen opens a fresh camera.
        assertTrue(((Switch) a.findViewById(R.id.switch_open_check)).isChecked());
        Camera cam = camera(a);
        assertNotNull(cam);
        a.findViewById(R.id.switch_open_check).performClick();
        assertTrue(shadowOf(cam).isReleased());
        assertFalse(MainActivity.isOpen);
        assertEquals(FloatingService.class.getName(), shadowOf(App.mApp).getNextStoppedService().getComponent().getClassName());
    }

    static void result(Activity a, int request, int code) {
        // onActivityResult is protected, so it is called by reflection, always with a null data
        // Intent.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "onActivityResult", ClassParameter.from(int.class, request),
                ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, null));
    }

    @Test
    public void backAndPermissionAnswers() throws Exception {
        // With no camera info and no overlay permission, creating the screen requests the overlay
        // permission with request code 0.
        ShadowCamera.clearCameraInfo();
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).getNextStartedActivityForResult(); // the runtime permissions, asked after the overlay
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " 0", ask.intent.getAction() + " " + ask.requestCode);
        // A cancelled result while the permission is still missing reports failure; the same
        // request code after the grant reports success and starts FloatingService.
        result(a, 0, Activity.RESULT_CANCELED);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        result(a, 0, Activity.RESULT_OK);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertEquals(FloatingService.class.getName(), shadowOf(App.mApp).getNextStartedService().getComponent().getClassName());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        MenuTest.click(a.findViewById(R.id.iv_back));
        assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(false);
        // For code 163 the outcome follows canDrawOverlays, not the result code: while it is
        // false, the overlay screen is requested again with 163, and once it is true the
        // accessibility settings open.
        result(a, 163, Activity.RESULT_OK);
        ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " 163", ask.intent.getAction() + " " + ask.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        result(a, 163, Activity.RESULT_CANCELED); // the system's screen gives no result, granted or not
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // The camera could not start while it was missing; the camera grant starts it.
        a.findViewById(R.id.switch_open_check).performClick();
        assertNull(camera(a));
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Request code 1 with camera granted and storage denied: the camera opens now that camera
        // info exists, and the storage denial is reported in a toast.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNotNull(camera(a));
        assertEquals("存储权限被拒绝，无法存储检测数据以及更新app", ShadowToast.getTextOfLatestToast());
    }
}

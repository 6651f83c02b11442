/*
 * Robolectric test of the cloud face check on the distance screen. Monitoring is switched on, and
 * after a preview frame is processed, btn_bd sends a request to whatever server BaiduUtils.host
 * names. The test checks that nothing shows before a frame or when the token request fails. It
 * also checks that a successful answer puts the activity's finalRoteBitmap into iv_bd and the
 * parsed face attributes into tv_bd.
 */
package com.dalderen.shortsight;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalderen.shortsight.activity.MainActivity;
import com.dalderen.shortsight.baidu.BaiduUtils;
import com.dalderen.shortsight.shadows.ShadowFaceDetector;
import com.dalderen.shortsight.shadows.ShadowYuvImage;
import com.dalderen.shortsight.standin.StandInServer;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFaceDetector.class, ShadowYuvImage.class})
public class CloudFaceTest {

    @Test
    public void buttonShowsFrameAndCloudAnswer() throws Exception {
        new MonitoringTest().setUp(); // front camera, camera permission, statics reset
        ShadowFaceDetector.eyesDistance = 100f;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.switch_open_check).performClick();
        TextView tv = a.findViewById(R.id.tv_bd);
        clickBd(a); // no frame yet: nothing to check
        MonitoringTest.frame(a, "mBackgroundHandler");

        // the stand-in refuses the app's key pair: the token request fails, tv_bd stays
        StandInServer server = StandInServer.start(0, "other", "pair");
        // host is a static field, so every later request in this test goes to this server until it
        // is reassigned.
        BaiduUtils.host = server.url();
        clickBd(a);
        assertTrue(server.lastRequest.startsWith("GET /oauth/2.0/token"));
        assertEquals("", tv.getText().toString());
        server.stop();

        server = StandInServer.start(0, null, null);
        BaiduUtils.host = server.url();
        clickBd(a);
        server.stop();
        ImageView iv = a.findViewById(R.id.iv_bd);
        // assertSame requires the view to show the very bitmap object the activity kept, not an
        // equal copy.
        assertSame(ReflectionHelpers.getField(a, "finalRoteBitmap"), ((BitmapDrawable) iv.getDrawable()).getBitmap());
        assertEquals("人脸数：1竖直方向旋转角度：0左右旋转角度：0.0俯仰角度0.0平面旋转角度0.0", tv.getText().toString());
    }

    /** Clicks btn_bd and waits for BaiduUtils' thread, then for what it posted to the UI. */
    private static void clickBd(MainActivity a) throws InterruptedException {
        // A snapshot of the live threads, so the threads started by the click can be told apart
        // and joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MenuTest.click(a.findViewById(R.id.btn_bd));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default "Thread-" name are joined, each for at most 10 s,
            // so a hung request fails the assertions instead of blocking the run.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

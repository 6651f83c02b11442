package com.dalderen.shortsight.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.base.BaseActivity;
import com.dalderen.shortsight.camera.CameraView;
import com.dalderen.shortsight.service.FloatingService;
import com.dalderen.shortsight.util.SpUtils;
import com.dalderen.shortsight.view.PickView;

import java.io.ByteArrayOutputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 坐姿调节: while the switch is on, preview frames are checked for a face, and a face nearer than
 * the posture distance shows the warning and turns the floating indicator red.
 */
@ContentView(R.layout.activity_sit_right)
public class SitRightActivity extends BaseActivity {

    public static boolean isOpen;
    /**
     * The last created instance, read by the static setFinish.
     */
    private static SitRightActivity sitRightActivity;

    @ViewInject(R.id.camera)
    CameraView mCameraView;
    @ViewInject(R.id.switch_zz)
    Switch switch_zz;
    @ViewInject(R.id.tv_zz_dis)
    TextView tv_zz_dis;
    @ViewInject(R.id.tv_err)
    TextView tv_err;

    PickView pickView = new PickView();
    long zzDis;
    long lastTime;
    private Handler mBackgroundHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One camera, one screen: an earlier instance that holds the camera closes, and this one
        // takes the check over.
        boolean open = isOpen;
        setFinish();
        sitRightActivity = this;

        zzDis = Long.valueOf(SpUtils.getZzDis());
        tv_zz_dis.setText("(" + zzDis + "cm)");
        HandlerThread thread = new HandlerThread("sit_right");
        thread.start();
        mBackgroundHandler = new Handler(thread.getLooper());

        mCameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                // At most one frame per 100 ms goes to the background thread, as on the main screen.
                if (data != null && data.length != 0 && System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis();
                    mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            check(data, camera);
                        }
                    });
                }
            }
        });
        switch_zz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isOpen = b;
                if (b) {
                    MainActivity.setFinish();
                    startService(new Intent(SitRightActivity.this, FloatingService.class));
                    try {
                        mCameraView.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mCameraView.stop();
                    stopService(new Intent(SitRightActivity.this, FloatingService.class));
                    tv_err.setVisibility(View.GONE);
                }
            }
        });
        switch_zz.setChecked(open);
    }

    /**
     * Finds the face in one frame the way MainActivity does and compares its distance, with
     * MainActivity's portrait formula, to the posture distance.
     */
    private void check(byte[] data, Camera camera) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(data, parameters.getPreviewFormat(), width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 100, out);
            byte[] jpg = out.toByteArray();
            // FaceDetector needs an RGB_565 bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length, options);
            Matrix matrix = new Matrix();
            matrix.postRotate(-mCameraView.getCameraDisplayOrientation());
            matrix.postScale(-1, 1);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            new FaceDetector(upright.getWidth(), upright.getHeight(), 1).findFaces(upright, faces);
            final boolean near = faces[0] != null
                    && 600 / (faces[0].eyesDistance() * 100 / upright.getHeight()) - 10 < zzDis;
            bitmap.recycle();
            upright.recycle();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (near && isOpen) {
                        tv_err.setVisibility(View.VISIBLE);
                        FloatingService.setRedShan();
                    } else {
                        tv_err.setVisibility(View.GONE);
                        FloatingService.setGreenShan();
                    }
                }
            });
        } catch (Exception e) {
            // A frame still queued when the camera is released fails here and is dropped.
            e.printStackTrace();
        }
    }

    @Event({R.id.rel_zz_dis, R.id.iv_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_zz_dis:
                pickView.pickZzDisShow(this, new PickView.PickRes1() {
                    @Override
                    public void onRes(int res) {
                        SpUtils.saveZzDis(res + "");
                        zzDis = res;
                        tv_zz_dis.setText("(" + res + "cm)");
                    }
                });
                break;
            case R.id.iv_back:
                startActivity(new Intent(this, MenuActivity.class));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like the distance monitoring screen, back opens the menu and the check keeps running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MenuActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When open, stops the camera, clears isOpen and finishes the screen.
     */
    public static void setFinish() {
        if (isOpen) {
            sitRightActivity.mCameraView.stop();
            isOpen = false;
            sitRightActivity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraView.stop();
        if (sitRightActivity == this) {
            isOpen = false;
        }
        mBackgroundHandler.getLooper().quitSafely();
    }
}

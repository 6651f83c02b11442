/*
 * Runs a front camera preview and measures how far the user's face is from the screen, using the
 * eye spacing that the platform face detector finds in sampled frames. Preview frames pass through
 * a 100 ms throttle and the isJc detection gate, then go to a background handler where FaceThread
 * turns each one into an upright, mirrored RGB_565 bitmap. When a face is found, setDis converts
 * the eye spacing into centimetres on the UI thread and compares it with the landscape or portrait
 * limit loaded in onResume. It then stores any too-close reading through DbUtils and sets the
 * floating indicator red or green. Switches tie the camera to FloatingService, run a repeating
 * lock-screen rest timer and set the brightness mode, while setHandler chooses between continuous
 * detection and a 5-second window every sj seconds.
 */
package com.dalderen.shortsight.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dalderen.shortsight.App;
import com.dalderen.shortsight.R;
import com.dalderen.shortsight.baidu.BaiduUtils;
import com.dalderen.shortsight.base.BaseActivity;
import com.dalderen.shortsight.bean.DisBean;
import com.dalderen.shortsight.camera.CameraView;
import com.dalderen.shortsight.disciplinetool.util.SjUtil;
import com.dalderen.shortsight.disciplinetool.view.CustomDialog;
import com.dalderen.shortsight.present.MainPresent;
import com.dalderen.shortsight.service.FloatingService;
import com.dalderen.shortsight.util.DbUtils;
import com.dalderen.shortsight.util.LightUtil;
import com.dalderen.shortsight.util.SpUtils;
import com.dalderen.shortsight.util.Util;
import com.dalderen.shortsight.view.FaceImageView;
import com.dalderen.shortsight.view.PickView;
import com.dalderen.shortsight.view.SetView;
import com.dalderen.shortsight.viewinterface.MainView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, MainView {


    private static final String TAG = "---Main2Activity";
    public static final int CALIBRATION_DISTANCE_A4_MM = 294;
    public static final int CALIBRATION_MEASUREMENTS = 10;
    /**
     * Set by the open-check switch and saved through SpUtils; start() only opens the camera while
     * it is true, and setFinish and onDestroy clear it.
     */
    public static boolean isOpen;


    /**
     * Static so that the static setFinish can stop it; each new screen's onCreate replaces it with
     * that screen's view.
     */
    private static CameraView mCameraView;
    /**
     * Created lazily by getBackgroundHandler on its own HandlerThread, so FaceThread tasks run one
     * at a time off the UI thread; onDestroy quits its looper and clears it.
     */
    private Handler mBackgroundHandler;
    /**
     * 提示遮罩
     */
    TextView tv_err, tv_eye_dis, tv_light;
    FaceImageView mIvFace;
    ImageView iv_face_pic2;
    /**
     * Set in onCreate; setFinish uses it to finish the screen, and dSp and CheckPermission use it
     * as the toast context.
     */
    public static MainActivity mainActivity;
    private static final DecimalFormat _decimalFormater = new DecimalFormat("0.0");

    private int REQUEST_OVERLAY = 163;
    /**
     * Device orientation rounded by the listener to 0, 90, 180 or 270. FaceThread reads it on the
     * background thread to rotate frames, and setDis reads it to pick landscape scaling and the
     * landscape limit.
     */
    int mOrientation;
    int mRotation;

    /**
     * Height in pixels of the last rotated frame, written in FaceThread just before setDis, which
     * divides the eye spacing by it.
     */
    int h_height = 1920;

    /**
     * Written as text into each portrait too-close record.
     */
    int light = 0;

    /**
     * Registered with the camera view in onCreate; only onPreviewFrame does any work.
     */
    private CameraView.Callback mCallback
            = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            // When the flag is set, the next preview frame sends the user to the home screen, and
            // the flag is cleared so this happens once for each time it is set.
            if (App.isSetBg) {

                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    App.isSetBg = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //非矫正时期
            if (!isJc) {
                return;
            }
            // Queues at most one frame per 100 ms. lastFrameTime only moves when a frame is
            // actually posted, so with a post at 0 ms, frames at 33 and 66 ms are dropped and the
            // frame at 133 ms is posted.
            if (System.currentTimeMillis() - lastFrameTime > 100) {
                if (data != null && data.length != 0) {
                    getBackgroundHandler().post(new FaceThread(data, camera));
                    lastFrameTime = System.currentTimeMillis();
                }
            }

        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {

        }
    };

    /**
     * Holds one preview frame and the camera that produced it until the background handler runs
     * it; a new instance is made for every posted frame.
     */
    private class FaceThread implements Runnable {

        //持有数据项
        private byte[] mData;
        //管理输出流操作
        private ByteArrayOutputStream mBitmapOutput;
        private Camera mCamera;
        private Matrix mMatrix;

        public FaceThread(byte[] data, Camera camera) {
            mData = data;
            mBitmapOutput = new ByteArrayOutputStream();
            mCamera = camera;
        }

        @Override
        public void run() {
            // bitmap is the decoded frame and is recycled in finally; cutBitmap is the rotated,
            // mirrored copy that outlives the task as finalRoteBitmap.
            Bitmap bitmap = null, cutBitmap = null;
            try {
                //获取到所连接的摄像头完整的信息
                Camera.Parameters parameters = mCamera.getParameters();
                //显示的界面在水平方向上的像素个数
                int width = parameters.getPreviewSize().width;
                //显示的界面在垂直方向上的像素个数
                int height = parameters.getPreviewSize().height;
                //该类用于集合各类Android支持或支持的格式，常用功能就是将以YUV编码格式的图像进行压缩
                YuvImage yuv = new YuvImage(mData, parameters.getPreviewFormat(),
                        width, height, null);
                //mData被用过一次后不再需要了，将其置为null可以尽早释放所占用的空间
                mData = null;
                //压缩过程
                yuv.compressToJpeg(new Rect(0, 0, width, height),
                        100, mBitmapOutput);
                //压缩后的图片片段转换成数组
                byte[] jpgByte = mBitmapOutput.toByteArray();

                //有关人脸识别很重要的一点，必须使用16bit的Bitamp对象
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeByteArray(jpgByte, 0, jpgByte.length, options);
                //清理掉输出流
                mBitmapOutput.reset();

                //转正，这里是应对默认相机方向，如果相机方向变了这里要调整
                mMatrix = new Matrix();

                // The rotation adds the camera's display orientation to the device orientation and
                // applies it in the opposite direction. For example, display 90 with the device at
                // 0 rotates by -90, and display 90 with the device at 270 gives 360, a full turn.
                mRotation = mCameraView.getCameraDisplayOrientation();
                mRotation = mRotation + mOrientation;
                mMatrix.postRotate(mRotation * -1);
                //镜像是正对着用户来说，
                mMatrix.postScale(-1, 1);

                // Applies the rotation and mirror to the whole frame; for 90 or 270 degree turns
                // width and height swap, so a 640x480 preview becomes 480x640.
                cutBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        mMatrix, false);
                //最后通过检测器来获取到人脸角度，人脸数量，眼睛中转坐标等
                finalRoteBitmap = cutBitmap;

                // The detector is built for this bitmap's size and at most one face, so findFaces
                // either fills faces[0] or leaves it null; the platform detector needs the RGB_565
                // config chosen above.
                FaceDetector faceDetector = new FaceDetector(
                        cutBitmap.getWidth(), cutBitmap.getHeight(), 1);
                FaceDetector.Face[] faces = new FaceDetector.Face[1];
                faceDetector.findFaces(cutBitmap, faces);
                // Set before setDis runs, so the distance uses this frame's height.
                h_height = cutBitmap.getHeight();

                if (faces[0] != null) {
                    //获取到脸部
                    setDis(faces[0]);
                    // Keeps the JPEG bytes of the unrotated frame for the latest frame in which a
                    // face was found.
                    imgData = jpgByte;
                } else {
                    //没有脸部
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatingService.setGreenShan();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs after a failure too, so the decoded bitmap and the stream are released
                // for every frame. The rotated one stays as finalRoteBitmap for the cloud check.
                mMatrix = null;
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (mBitmapOutput != null) {
                    try {
                        mBitmapOutput.close();
                        mBitmapOutput = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Time in milliseconds of the last frame handed to the background handler.
     */
    long lastFrameTime;

    /**
     * Latest rotated frame, replaced on every processed frame; the btn_bd check compresses and
     * shows it.
     */
    Bitmap finalRoteBitmap;
    byte[] imgData;

    /**
     * Created in onCreate; it handles the overlay and accessibility permission requests and the
     * floating-window permission check.
     */
    MainPresent mainPresent;
    int jc_status = 0;
    @ViewInject(R.id.switch_xx)
    Switch switch_xx;
    @ViewInject(R.id.switch_open_check)
    Switch switch_open_check;
    @ViewInject(R.id.switch_light)
    Switch switch_light;
    @ViewInject(R.id.tv_jxxx)
    TextView tv_jxxx;
    @ViewInject(R.id.tv_xxjg)
    TextView tv_xxjg;
    @ViewInject(R.id.tv_yj_dis)
    TextView tv_yj_dis;
    @ViewInject(R.id.iv_bd)
    ImageView iv_bd;
    @ViewInject(R.id.tv_bd)
    TextView tv_bd;
    LinearLayout ll_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen from timing out while the preview and detection run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tv_err = findViewById(R.id.tv_err);
        tv_eye_dis = findViewById(R.id.tv_eye_dis);
        mCameraView = findViewById(R.id.camera);
        tv_light = findViewById(R.id.tv_light);
        mainActivity = MainActivity.this;
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }
        mainPresent = new MainPresent(this);
        mainPresent.getFloatPer(this);
        // With the camera already granted, setHandler starts the camera and the detection timing
        // at once. Otherwise, when the system says a reason should be shown, the rationale dialog
        // offers to ask again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            setHandler();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ConfirmationDialogFragment.newInstance("获取相机权限失败", new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION, "没有相机权限，app不能为您进行脸部检测").show(
                    getSupportFragmentManager(), "");

        }
        // onRequestPermissionsResult reads result 0 as the camera and result 1 as storage, so the
        // order of this array matters.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.WRITE_SETTINGS
                }, REQUEST_CAMERA_PERMISSION);

        // Keeps mOrientation current until onDestroy disables the listener.
        mAlbumOrientationEventListener = new AlbumOrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL);


        if (mAlbumOrientationEventListener.canDetectOrientation()) {
            mAlbumOrientationEventListener.enable();
        } else {
            Log.d("chengcj1", "Can't Detect Orientation");

        }

        ll_set = findViewById(R.id.ll_set);


        new SetView(this, ll_set);

        // Turning the switch on saves the choice, starts FloatingService and opens the camera;
        // turning it off stops both.
        switch_open_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isOpen = b;
                SpUtils.saveIsOpen(isOpen);
                if (isOpen) {
                    startService(new Intent(MainActivity.this,
                            FloatingService.class));
                    Toast.makeText(MainActivity.this, "启动中...", Toast.LENGTH_SHORT).show();
                    start();
                } else {
                    stopService(new Intent(MainActivity.this,
                            FloatingService.class));
                    mCameraView.stop();
                }
            }
        });
        //每隔delSp秒锁屏sh小时sm分钟
        switch_xx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (!mainPresent.checkPermission(MainActivity.this)) {
                        switch_xx.setChecked(false);
                        new CustomDialog(MainActivity.this).builder()
                                .setTitle("权限")
                                .setMsg("锁屏功能需要申请手机权限")
                                .setPositiveButton("去授权", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mainPresent.requestOverlayPermission(MainActivity.this);
                                    }
                                }).show();
                        return;
                    }

                    dSp();
                } else {
                    if (spHandler != null) {
                        spHandler.removeCallbacks(spRunable);
                    }
                }


            }
        });

        // Set after the listener is attached, so a saved true runs the listener and starts the
        // service and camera. A saved false on an unchecked switch fires nothing.
        switch_open_check.setChecked(SpUtils.isOpen());
        // Saves the choice and sets the system brightness mode to automatic or manual to match it.
        switch_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CheckPermission();
                // Without the write-settings permission CheckPermission has turned the switch off.
                if (b && !switch_light.isChecked()) {
                    return;
                }
                SpUtils.saveIsLight(b);
                LightUtil lightUtil = new LightUtil();
                if (b) {
                    lightUtil.setBrightnessMode(MainActivity.this, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    lightUtil.setBrightnessMode(MainActivity.this, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
            }
        });
    }

    /**
     * Seconds between rests, 3600 by default. time_pick1 sets it, and dSp reads it each time it
     * schedules, so a new value applies from the next cycle onward.
     */
    int delSp = 3600;

    @Override
    protected void onResume() {
        super.onResume();
        // The limits saved in 设置 apply whenever the screen comes back. Both are parsed from
        // stored strings and must hold decimal integers, or Long.valueOf throws here.
        hpjl = Long.valueOf(SpUtils.getHp());
        spjl = Long.valueOf(SpUtils.getSp());
        tv_yj_dis.setText("(" + SpUtils.getHp() + "cm)");
        start();

    }

    /**
     * Length of each rest as hours and minutes, 0 h 5 min by default; it is handed to SjUtil and
     * shown as sh * 60 + sm minutes.
     */
    int sh = 0;
    int sm = 5;
    Handler spHandler;
    Runnable spRunable;

    /**
     * Each run locks the screen and then calls dSp again, which makes a new handler and runnable.
     * spRunable therefore always names the pending post that the switch and onDestroy remove. With
     * delSp 3600 the delay is 3,600,000 ms, and with delSp 0 each post runs on the next pass of
     * the loop.
     */
    private void dSp() {

        Toast.makeText(mainActivity, delSp / 60 + "分钟后锁屏" + (sh * 60 + sm) + "分钟", Toast.LENGTH_SHORT).show();
        spHandler = new Handler();
        spRunable = new Runnable() {
            @Override
            public void run() {
                SjUtil sjUtil = new SjUtil(MainActivity.this);
                sjUtil.startLockScreenNoDia(sh, sm, delSp);
                dSp();
            }
        };

        spHandler.postDelayed(spRunable, delSp * 1000);
    }

    /**
     * Only opens the camera while the open switch is on, and asks SitRightActivity to finish
     * first. Failures from opening the camera are logged and ignored.
     */
    public void start() {
        try {
            if (isOpen) {
                SitRightActivity.setFinish();
                mCameraView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static, so clearing it also makes a later setFinish call do nothing.
        isOpen = false;

        mAlbumOrientationEventListener.disable();
        // The rest timer and the detection windows repost themselves, so they end with the screen.
        if (spHandler != null) {
            spHandler.removeCallbacks(spRunable);
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        // This screen's own camera view: a screen made after it, as on rotation, can then open it.
        ((CameraView) findViewById(R.id.camera)).stop();
        if (mBackgroundHandler != null) {
            // quitSafely, from API 18, lets frame tasks already due finish first; quit drops
            // everything still queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }

        // The posture check keeps the indicator when it has taken the camera over.
        if (!SitRightActivity.isOpen) {
            stopService(new Intent(MainActivity.this,
                    FloatingService.class));
        }
    }


    /**
     * Shared by the rationale dialog and the combined request in onCreate, so both land in the
     * same result branch.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // A cancelled request can deliver empty results; the index errors this causes are caught
        // and logged.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            try {
                Log.d("---onRequestP", grantResults[0] + "-");

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //start.
                    setHandler();
                }
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "存储权限被拒绝，无法存储检测数据以及更新app", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the thread on first use, including after onDestroy has cleared the handler.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    /**
     * Sends the latest rotated frame, as a quality-100 JPEG, to BaiduUtils on a new thread, and
     * shows the frame in iv_bd; the result goes to tv_bd.
     */
    @Event(R.id.btn_bd)
    private void onViewClick(View view) {
        // Before the first processed frame there is no picture to check.
        if (finalRoteBitmap == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        finalRoteBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] datas = stream.toByteArray();
        iv_bd.setImageBitmap(finalRoteBitmap);
        new Thread() {
            @Override
            public void run() {
                BaiduUtils.getAuth(MainActivity.this, datas, tv_bd);
            }
        }.start();
    }

    /**
     * Keeps its message, permissions, request code and refusal text in the fragment arguments, so
     * they survive when the fragment is recreated.
     */
    public static class ConfirmationDialogFragment extends DialogFragment {

        private static final String ARG_MESSAGE = "message";
        private static final String ARG_PERMISSIONS = "permissions";
        private static final String ARG_REQUEST_CODE = "request_code";
        private static final String ARG_NOT_GRANTED_MESSAGE = "not_granted_message";

        public static ConfirmationDialogFragment newInstance(String message, String[] permissions,
                                                             int requestCode, String notGrantedMessage) {
            ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putStringArray(ARG_PERMISSIONS, permissions);
            args.putInt(ARG_REQUEST_CODE, requestCode);
            args.putString(ARG_NOT_GRANTED_MESSAGE, notGrantedMessage);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(args.getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        String[] permissions = args.getStringArray(ARG_PERMISSIONS);
                        if (permissions == null) {
                            throw new IllegalArgumentException();
                        }
                        ActivityCompat.requestPermissions(getActivity(), permissions,
                                args.getInt(ARG_REQUEST_CODE));
                    })
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> Toast.makeText(getActivity(),
                                    args.getString(ARG_NOT_GRANTED_MESSAGE),
                                    Toast.LENGTH_SHORT).show())
                    .create();
        }

    }

    private void setDis(FaceDetector.Face face) {

        // Pixel spacing between the eyes in the rotated bitmap; the UI runnable below reads this
        // field when it runs.
        _currentAvgEyeDistance = face.eyesDistance();

        _currentDistanceToFace = ((_distanceAtCalibrationPoint / _currentAvgEyeDistance) * CALIBRATION_DISTANCE_A4_MM);
        _currentDistanceToFace = Util.MM_TO_CM(_currentDistanceToFace);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // val_l is the eye spacing as a percentage of the frame height. With 64 px eyes in
                // a 640 px high frame, val_l is 10, dischu is 600 / 10 - 10 = 50 cm, and in
                // landscape it becomes 75 cm.
                float val_l = _currentAvgEyeDistance * 100 / h_height;

                float dischu = 600 / val_l - 10;
                if (mOrientation == 90 || mOrientation == 270) {
                    dischu = dischu * 3 / 2;
                }
                Log.d("---dis", "" + dischu + "--val:" + val_l);

                // Landscape readings are checked against hpjl and other orientations against spjl.
                // Only portrait records also carry the light level and the alert flag. A failed
                // save is logged, and the indicator is still updated.
                if (mOrientation == 90 || mOrientation == 270) {
                    if (dischu < hpjl) {
                        FloatingService.setRedShan();
                        tv_err.setVisibility(View.VISIBLE);
                        DisBean disBean = new DisBean();
                        disBean.setType(0);
                        disBean.setHp(true);
                        disBean.setErrdis("" + hpjl);
                        // The cast truncates, so 49.9 cm is stored as "49"; the label below
                        // truncates the same way.
                        disBean.setDis("" + (int) dischu);
                        disBean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                        try {
                            DbUtils.getDb().saveOrUpdate(disBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tv_err.setVisibility(View.GONE);
                        FloatingService.setGreenShan();
                    }
                } else {
                    if (dischu < spjl) {
                        DisBean disBean = new DisBean();
                        disBean.setHp(false);
                        disBean.setType(0);
                        disBean.setErrdis("" + spjl);
                        disBean.setDis("" + (int) dischu);
                        disBean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
                        disBean.setLight(light + "");
                        disBean.setAlert(true);
                        try {
                            DbUtils.getDb().saveOrUpdate(disBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FloatingService.setRedShan();
                        tv_err.setVisibility(View.VISIBLE);
                    } else {
                        tv_err.setVisibility(View.GONE);
                        FloatingService.setGreenShan();
                    }
                }

                tv_eye_dis.setText("距离" + (int) dischu + "CM");
            }
        });
    }


    private float _distanceAtCalibrationPoint = -1;
    private float _currentAvgEyeDistance = -1;
    private int _threashold = 10;
    private float _currentDistanceToFace = -1;
    private List<Float> dis_list = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The overlay permission screen gives no result: while the permission is missing, the
        // request is shown again. After that, the accessibility request follows.
        if (requestCode == REQUEST_OVERLAY) {
            if (!mainPresent.checkPermission(this)) {
                mainPresent.requestOverlayPermission(this);
            } else {
                mainPresent.requestAccessibilityPermission(this);
            }
        }
        if (requestCode == 0) {
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted...
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                // Returning here also skips the brightness reapply below, which runs on this path
                // only when SpUtils.isF() is true or overlay permission is missing.
                if (!SpUtils.isF()) {
                    return;
                }
                Log.d("---", "startService");
                startService(new Intent(MainActivity.this,
                        FloatingService.class));
            }
            // Reapplies the stored brightness mode after returning from the settings screen.
            LightUtil lightUtil = new LightUtil();
            if (SpUtils.isLight()) {
                lightUtil.setBrightnessMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                lightUtil.setBrightnessMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }
    }

    /**
     * Distance limits in centimetres. onResume and the distance picker replace these starting
     * values.
     */
    long hpjl = 30;
    long spjl = 30;

    /**
     * Detection interval in seconds as read by setHandler: 0 means continuous, and any other value
     * is raised to at least 10.
     */
    long sj = 0;
    Handler handler;
    Runnable runnable;

    PickView pickView = new PickView();

    /**
     * Starts true so frames are analysed from launch; when timed windows are on, hand turns it on
     * for 5 seconds per cycle.
     */
    boolean isJc = true;

    /**
     * sj is the saved interval in seconds. 0 cancels any timed window and leaves detection on
     * continuously.
     */
    public void setHandler() {

        // Opens the camera first, so detection starts even when no interval is saved. The saved
        // value must be a decimal integer, or Long.valueOf throws.
        start();
        sj = Long.valueOf(SpUtils.getSj());

        if (sj == 0) {//不开启
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            if (in_handler != null) {
                // Dropping the pending isJc = false posts keeps detection on from now on.
                in_handler.removeCallbacksAndMessages(null);
            }
            isJc = true;
        } else {
            // For example, a saved 5 becomes 10, so hand(10000) is called.
            if (sj < 10) {//最少10s一拍照
                sj = 10;
            }
            hand(sj * 1000);
        }


    }

    /**
     * Replaced at the start of each window, so only the latest window's close post can be reached
     * through it.
     */
    Handler in_handler;

    /**
     * The first window opens after 100 ms, and each run reposts itself after t. With t = 10000,
     * detection runs from 0.1 to 5.1 s, then from 10.1 to 15.1 s, and so on. Because t is at least
     * 10 s, each window closes before the next one opens.
     */
    private void hand(long t) {
        // Removes the loop from the previous handler before a new one replaces it, so two loops
        // never run at once.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                FloatingService.setGreenShan();


                in_handler = new Handler();
                isJc = true;
                in_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isJc = false;
                    }
                }, 5000);
                handler.postDelayed(this, t);//每隔ts interval执行 runnable 一次
            }
        };
        handler.postDelayed(runnable, 100);

    }


    private class AlbumOrientationEventListener extends OrientationEventListener {

        public AlbumOrientationEventListener(Context context) {
            super(context);
        }

        public AlbumOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The platform reports ORIENTATION_UNKNOWN when the device lies flat, so the last
            // known value is kept.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Rounds to the nearest quarter turn: 44 becomes 0, 46 becomes 90, and 330 becomes
            // 360, which the modulo below turns into 0.
            orientation = (orientation + 45) / 90 * 90;

            int newOrientation = orientation % 360;//处理之后的orientation
            if (newOrientation != mOrientation) {
                mOrientation = newOrientation;
                Log.d("---mOrientation", mOrientation + "");
            }

        }

    }

    AlbumOrientationEventListener mAlbumOrientationEventListener;

    @Event({R.id.rel_dis, R.id.time_pick1, R.id.time_pick2, R.id.iv_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_dis:
                //屏幕距离
                pickView.pickDisShow(this, new PickView.PickRes1() {
                    @Override
                    public void onRes(int res) {
                        tv_yj_dis.setText("(" + res + "cm)");
                        SpUtils.saveHp(res + "");
                        SpUtils.saveSp(res + "");
                        hpjl = Long.valueOf(SpUtils.getHp());
                        spjl = Long.valueOf(SpUtils.getSp());

                    }
                });
                break;
            case R.id.time_pick1:
                //开启休息   每多久休息一次
                pickView.pickTimeShow(this, new PickView.PickRes2() {
                    @Override
                    public void onRes(int h, int m) {
                        // For example, 1 h 30 m gives 5400 seconds, shown as 90 min. A rest
                        // already scheduled keeps its old delay.
                        delSp = h * 60 * 60 + m * 60;
                        tv_jxxx.setText("每隔多少分钟进行休息(" + delSp / 60 + "min)");
                        //修改delSp内容。

                    }

                });

                break;
            case R.id.time_pick2:
                pickView.pickTimeShow(this, new PickView.PickRes2() {
                    @Override
                    public void onRes(int h, int m) {
                        //休息间隔
                        sh = h;
                        sm = m;
                        tv_xxjg.setText("休息间隔(" + (sh * 60 + sm) + "min)");

                    }

                });

                break;
            case R.id.iv_back:
                startActivity(new Intent(MainActivity.this, MenuActivity.class));
                break;
        }
    }


    MediaPlayer mMediaPlayer;

    /**
     * The player is created and started on the first call; later calls restart it only when it has
     * stopped.
     */
    private void play() {
        //报警播放音频
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.notice);
            mMediaPlayer.start();

        } else if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the menu screen and consumes the key, so this screen is not finished by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(MainActivity.this, MenuActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts or stops the floating indicator service as the flag asks.
     */
    public void setFloat(boolean b) {
        if (b) {
            startService(new Intent(MainActivity.this,
                    FloatingService.class));
        } else {
            stopService(new Intent(MainActivity.this, FloatingService.class));
        }

    }

    @Override
    public void getLightDone(int lux) {
    }

    /**
     * Static, so it can be called without an instance. It acts only while the open switch is on:
     * it stops the shared camera view, clears the flag and finishes the screen saved in
     * mainActivity.
     */
    public static void setFinish() {
        if (isOpen) {
            mCameraView.stop();
            isOpen = false;
            mainActivity.finish();
        }
    }

    /**
     * Without write-settings access, it turns the light switch off, which calls the switch
     * listener again with false, and then opens this package's write-settings screen.
     */
    private void CheckPermission() {

        if (!Settings.System.canWrite(MainActivity.this)) {
            switch_light.setChecked(false);
            Toast.makeText(mainActivity, "请在该设置页面勾选，才可以自动调节", Toast.LENGTH_SHORT).show();
            Uri selfPackageUri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
            startActivity(intent);
        }
    }
}

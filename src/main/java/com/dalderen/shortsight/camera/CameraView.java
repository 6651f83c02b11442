/*
 * Callbacks are added first, then start() opens the camera, sets the display orientation, and
 * sends every preview frame to all callbacks in the order they were added. The surface callbacks
 * record whether the SurfaceView is ready. The camera's preview display is attached when both the
 * camera and the surface exist, whichever comes first. stop() reverses start() and tells the
 * callbacks.
 */
package com.dalderen.shortsight.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Front-camera preview. start() opens the front camera (camera 0 when there is none), shows its
 * preview and hands every preview frame to the callbacks; stop() releases it.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Callbacks added after start() still get frames, because the list is read on every frame.
     */
    private final List<Callback> mCallbacks = new ArrayList<>();
    private final SurfaceHolder mHolder;
    private boolean mSurfaceReady;
    private Camera mCamera;
    /**
     * This keeps the value from the last start() after stop(). It is 0 until the first start().
     */
    private int mDisplayOrientation;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Does nothing while the camera is open.
     */
    public void start() {
        if (mCamera != null) {
            return;
        }
        // The default is camera 0. The loop takes the first front camera it finds.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        // Read again for the chosen id: when no front camera exists, info still holds the last
        // camera the loop looked at, not camera 0.
        Camera.getCameraInfo(id, info);
        mCamera = Camera.open(id);

        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so this gives 0, 90, 180 or 270.
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the rotation is taken the other way.
            mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Example: back camera with orientation 90 and a display rotated 90 gives (90 - 90 +
            // 360) % 360 = 0.
            mDisplayOrientation = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(mDisplayOrientation);

        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                for (Callback callback : mCallbacks) {
                    callback.onPreviewFrame(data, camera);
                }
            }
        });
        // If the surface is not ready yet, surfaceCreated attaches it later.
        if (mSurfaceReady) {
            setPreviewDisplay();
        }
        mCamera.startPreview();
        for (Callback callback : mCallbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        // The frame callback is detached before release, so no frame reaches the callbacks for a
        // camera that has been released.
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
        for (Callback callback : mCallbacks) {
            callback.onCameraClosed(this);
        }
    }

    /**
     * The display orientation set by the last start(), in degrees.
     */
    public int getCameraDisplayOrientation() {
        return mDisplayOrientation;
    }

    private void setPreviewDisplay() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // The camera may have started before the surface existed: show its preview now.
        if (mCamera != null) {
            mCamera.stopPreview();
            setPreviewDisplay();
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared. The camera stays open, and a later surfaceCreated attaches the
        // new surface.
        mSurfaceReady = false;
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs.
     */
    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPreviewFrame(byte[] data, Camera camera) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}

/*
 * Opens the front camera when the screen resumes and releases it on pause. The preview starts only
 * once both the camera is open and the surface exists, whichever happens second. The camera and
 * surfaceReady fields are the shared state that the surface callbacks and the camera methods check
 * to keep this order. Each preview frame goes to FaceFilter, whose track callback stores the face,
 * forwards to the confirm screen and finishes this one.
 */
package com.velsavex.community.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.baidu.aip.face.FaceFilter;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.statics.Constant;

import java.io.IOException;

/**
 * Face capture: shows the front camera's preview and hands each frame to FaceFilter. The first
 * tracked face goes to Constant.trackedModel and on to DetectConfirmActivity with the same "type"
 * (0 change face, 1 register, 2 photo for the web page); the result of that screen goes to the
 * caller of this one.
 */
public class DetectActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean surfaceReady;
    private final FaceFilter faceFilter = new FaceFilter();
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like DetectConfirmActivity, a missing extra means register.
        type = getIntent().getIntExtra("type", 1);
        surfaceView = findViewById(R.id.surface_detect);
        surfaceView.getHolder().addCallback(this);
        faceFilter.setOnTrackListener(this::onTrack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the permission is granted the camera cannot open; the grant resumes this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void openCamera() {
        // Stays 0, the first camera, when the loop finds no front-facing camera.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
        // Rotates the preview by the sensor orientation. For example, orientation 270 gives (360 -
        // 270) % 360 = 90 degrees, and 0 gives 0.
        camera.setDisplayOrientation((360 - info.orientation) % 360);
        // Read once per open; onPreviewFrame passes these dimensions to the filter with every
        // frame.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview instead.
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // A failure here is only printed, and startPreview is still called afterwards.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is removed first so no frame reaches onPreviewFrame during
            // release. Setting camera to null makes surfaceCreated and any later release skip it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after onTrack has called finish; this check keeps them out of
        // the filter.
        if (!isFinishing()) {
            faceFilter.filter(data, previewSize.width, previewSize.height);
        }
    }

    private void onTrack(FaceFilter.TrackedModel trackedModel) {
        // Static handoff: the confirm screen gets the face from Constant, not from the intent.
        Constant.trackedModel = trackedModel;
        Intent intent = new Intent(this, DetectConfirmActivity.class);
        intent.putExtra("type", type);
        // Because this screen finishes right after, FORWARD_RESULT makes the confirm screen's
        // result go to whoever started this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers the order where the camera opened before the surface existed.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Until the next surfaceCreated, openCamera only opens the camera and does not start the
        // preview.
        surfaceReady = false;
    }
}

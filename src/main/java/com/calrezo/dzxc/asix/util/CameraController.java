/*
 * Opens the first back camera it can, shows its preview on a TextureView, switches the flash and
 * saves pictures as JPEG files. startPreview opens and sets up the camera, then starts the preview
 * at once or waits for the surface callback; takePicture works only while the camera is open and
 * idle; release stops and frees it, and a later startPreview opens it again. Saved paths reach the
 * CaptureListener, while failures are toasted and the preview restarted.
 */
package com.calrezo.dzxc.asix.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.Toast;

import com.calrezo.dzxc.asix.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The back camera shown on a TextureView: preview, flash on/off, and pictures saved as JPEG files
 * into the app's image folder.
 */
@SuppressWarnings("deprecation")
public class CameraController implements TextureView.SurfaceTextureListener {

    public interface CaptureListener {
        void onPictureTaken(String picturePath);
    }

    private final Context context;
    private final TextureView textureView;
    private Camera camera;
    private CaptureListener captureListener;
    private boolean flashEnabled;
    /**
     * Blocks a second takePicture until onJpeg runs, which clears it on success and failure.
     */
    private boolean capturing;

    public CameraController(Context context, TextureView textureView) {
        this.context = context;
        this.textureView = textureView;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    /** Opens the camera; the preview starts once the TextureView's surface is there. */
    public void startPreview() {
        if (camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Stops right after a back camera opens, so info still holds that camera's data; one
            // that fails to open is skipped.
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                try {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) camera = Camera.open(id);
                } catch (RuntimeException e) {
                    camera = null;
                }
            }
            // With no openable back camera the call ends here; a later startPreview tries again.
            if (camera == null) {
                Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
                return;
            }
            // Preview and saved JPEG are both turned by the sensor's orientation, e.g. 90 degrees
            // for a sensor mounted at 90.
            camera.setDisplayOrientation(info.orientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(info.orientation);
            camera.setParameters(parameters);
            // Applies a flash choice made before the camera was open.
            applyFlash();
        }
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        } else {
            // The listener starts the preview once the surface exists.
            textureView.setSurfaceTextureListener(this);
        }
    }

    public void setFlashEnabled(boolean enabled) {
        // Kept even with no camera, then applied when one opens.
        flashEnabled = enabled;
        applyFlash();
    }

    private void applyFlash() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        String mode = flashEnabled ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        // A camera without a flash lists no modes, and setting one would fail.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Takes one picture; the listener gets the saved file's path. */
    public void takePicture() {
        if (camera == null || capturing) return;
        capturing = true;
        try {
            // Only the JPEG callback is given; shutter and raw are null.
            camera.takePicture(null, null, (data, cam) -> onJpeg(data));
        } catch (RuntimeException e) {
            // A refused capture takes the failure path, which also clears capturing.
            onJpeg(null);
        }
    }

    private void onJpeg(byte[] jpeg) {
        capturing = false;
        if (jpeg == null || jpeg.length == 0) {
            onCaptureFailed();
            return;
        }
        // Named IMG_ plus the current time in milliseconds, with a .jpg ending.
        File file = new File(App.getContext().getImagePath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            onCaptureFailed();
            return;
        }
        if (captureListener != null) {
            captureListener.onPictureTaken(file.getAbsolutePath());
        }
    }

    /** Tells the user and restarts the preview, which a capture stops, for another try. */
    private void onCaptureFailed() {
        Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show();
        if (camera != null) camera.startPreview();
    }

    public void release() {
        // Detached so later surface callbacks no longer reach this controller.
        textureView.setSurfaceTextureListener(null);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface can appear after release or a failed open; then there is nothing to preview.
        if (camera == null) return;
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera != null) camera.stopPreview();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

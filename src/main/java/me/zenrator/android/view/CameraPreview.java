/*
 * Shows a camera preview on this TextureView once both a camera has been set and the surface
 * texture is available, in whichever order the two happen. setCamera and the surface callbacks all
 * go through stopPreview and startPreviewIfReady. surfaceReady records the surface state between
 * callbacks. The view never opens or releases the camera itself.
 */
package me.zenrator.android.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {

    private Camera camera;
    private boolean surfaceReady = false;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setCamera(Camera camera) {
        // The previous camera's preview is stopped before the camera is replaced, but that camera
        // is not released here.
        stopPreview();
        this.camera = camera;
        startPreviewIfReady();
    }

    private void startPreviewIfReady() {
        // All three must hold; a null camera passed to setCamera simply leaves the preview off.
        if (surfaceReady && getSurfaceTexture() != null && camera != null) {
            try {
                camera.setPreviewTexture(getSurfaceTexture());
                camera.startPreview();
            } catch (Exception e) {
                // Failures are only logged, so the preview stays off and no error reaches the
                // caller.
                Log.i("CameraPreview", "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    private void stopPreview() {
        if (camera != null) {
            try {
                // Exceptions from stopping are swallowed, so switching cameras or tearing down the
                // surface continues regardless.
                camera.stopPreview();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceReady = true;
        startPreviewIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The preview is stopped and restarted against the current texture after a resize.
        stopPreview();
        startPreviewIfReady();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The preview stops and the view releases the texture. Afterwards, setCamera will not start
        // a preview until a new surface becomes available.
        surfaceReady = false;
        stopPreview();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

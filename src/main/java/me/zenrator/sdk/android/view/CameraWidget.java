/*
 * A frame layout that creates one CameraView filling it and forwards calls to it. The setters
 * store the preview, OpenGL-capabilities and event handlers straight into CameraView's fields, and
 * the effect calls read or re-apply CameraView's effect settings. Callers reach anything else
 * through getCameraView.
 */
package me.zenrator.sdk.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.FaceEffect;
import unnamed.GlUtil;

/**
 * The view the screens place: it holds the CameraView and hands the screens' handlers to it.
 */
public class CameraWidget extends FrameLayout {
    private CameraView cameraView;

    public CameraWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code rather than inflated, so the CameraView exists as soon as the widget does
        // and the other methods never see null.
        cameraView = new CameraView(context);
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    /**
     * Starts from the front camera.
     */
    public void initCamera() {
        cameraView.setUseFrontCamera(true);
    }

    public void setPreviewHandler(PreviewHandler previewHandler) {
        // A direct field write, which works because both classes share a package; a later call
        // replaces the earlier handler.
        cameraView.previewHandler = previewHandler;
    }

    public void setOpenGLExtensionsInfoCallback(OpenGLExtensionsInfoCallback callback) {
        cameraView.extensionsInfoCallback = callback;
    }

    public void setEventHandler(EventHandler eventHandler) {
        cameraView.eventHandler = eventHandler;
    }

    public FaceEffect getCurrentEffect() {
        // Returns what CameraView holds; updateCurrentEffect afterwards asks CameraView to apply
        // its settings again.
        return cameraView.getEffectSettings();
    }

    public void updateCurrentEffect() {
        cameraView.applyEffectSettings();
    }

    /**
     * Started once the render thread can take camera frames, stopped when it is gone.
     */
    public interface PreviewHandler {
        void onPreviewStarted();

        void onPreviewStopped();
    }

    public interface OpenGLExtensionsInfoCallback {
        void onOpenGLExtensionsInfo(GlUtil.GlCapabilities capabilities);
    }

    /**
     * onCaptureFinished follows a written screenshot or a stopped recording; onError a capture
     * that failed.
     */
    public interface EventHandler {
        void onCaptureFinished();

        void onError();
    }
}

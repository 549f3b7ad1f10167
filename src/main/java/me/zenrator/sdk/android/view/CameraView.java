/*
 * A square SurfaceView that runs a camera preview through a separate GL render thread.
 * surfaceCreated starts the thread and hooks the Choreographer, and doFrame then asks the render
 * handler to draw once per vsync until the surface is destroyed. Render events come back through
 * RenderCallback to HandlerCallback: camera-ready opens the camera, and camera-stopped releases
 * it. Opening the camera feeds its preview into the render thread's SurfaceTexture, passes the
 * provider's effect to the renderer and wires up the face tracker. Shared state (renderThread,
 * camera, cameraId, trackingSession) is replaced or cleared as these steps run.
 */
package me.zenrator.sdk.android.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraFrameSource;
import unnamed.CameraHelper;
import unnamed.DeviceConfig;
import unnamed.FaceEffect;
import unnamed.FaceTracker;
import unnamed.Fence;
import unnamed.GlUtil;
import unnamed.MiscUtils;
import unnamed.RenderCallback;
import unnamed.RenderHandler;
import unnamed.RenderThread;
import unnamed.SwipeListener;

public class CameraView extends SurfaceView implements Choreographer.FrameCallback,
        SurfaceHolder.Callback {
    private static final String TAG = "CameraView";
    private Context context;
    private SurfaceHolder surfaceHolder;
    private RenderThread renderThread;
    private RenderCallback cameraHandler;
    private DeviceConfig deviceConfig;

    /**
     * Rebuilt on each attachTracker call and dropped by releaseCamera.
     */
    private CameraFrameSource trackingSession;
    private FaceTracker faceTracker;
    private EffectProvider effectProvider;

    /**
     * drawStatistics and drawWatermark are read only in surfaceCreated, so changing them takes
     * effect only when the next surface is created.
     */
    private boolean drawStatistics = false;
    private boolean drawWatermark = true;
    /**
     * Read when the render side reports that the camera is ready; openCamera overwrites it with
     * the facing it was asked for.
     */
    private boolean useFrontCamera = true;

    private Camera camera;
    /**
     * Reset to -1 by releaseCamera.
     */
    private int cameraId;

    /**
     * These three handlers have package access, so they are set from outside this class, and each
     * is null-checked before use.
     */
    CameraWidget.PreviewHandler previewHandler;
    CameraWidget.OpenGLExtensionsInfoCallback extensionsInfoCallback;
    CameraWidget.EventHandler eventHandler;

    public CameraView(final Context context, final AttributeSet attrs,
                      final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The callback is installed before the surface callback is registered, so cameraHandler is
        // already non-null when surfaceCreated hands it to the RenderThread.
        setCameraViewHandler(new RenderCallback(new HandlerCallback(this)));
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        // A right swipe moves to the next effect and a left swipe to the previous one; a tap area
        // is converted to camera coordinates and used for focus.
        setOnTouchListener(new SwipeListener(this.context) {
            @Override
            public void onSwipeRight() {
                if (CameraView.this.effectProvider != null) CameraView.this.effectProvider.nextEffect();
            }

            @Override
            public void onSwipeLeft() {
                if (CameraView.this.effectProvider != null) CameraView.this.effectProvider.previousEffect();
            }

            @Override
            public void onTouchArea(Rect area) {
                focusOnArea(toFocusRect(area));
            }
        });
    }

    public CameraView(final Context context) {
        this(context, null);
    }

    public CameraView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does nothing until both the render thread and the tracker exist. It runs from setFaceTracker
     * and again after every successful preview start, so whichever happens last connects the
     * tracker to the render handler; each call replaces the previous session.
     */
    private void attachTracker() {
        if (renderThread != null && faceTracker != null) {
            trackingSession = new CameraFrameSource(cameraHandler, faceTracker);
            trackingSession.configure(context, camera, cameraId);
            if (renderThread != null) {
                renderThread.getRenderHandler().setFrameSource(trackingSession);
            }
        }
    }

    public void setFaceTracker(FaceTracker faceTracker) {
        this.faceTracker = faceTracker;
        attachTracker();
    }

    /**
     * Uses one area with the maximum weight of 1000 for both focus and metering in macro mode,
     * then triggers autofocus. Any exception, including one from a null camera, is logged and
     * swallowed.
     */
    private void focusOnArea(Rect focusRect) {
        try {
            List<Area> focusList = new ArrayList<>();
            Area focusArea = new Area(focusRect, 1000);
            focusList.add(focusArea);

            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            parameters.setFocusAreas(focusList);
            parameters.setMeteringAreas(focusList);
            camera.setParameters(parameters);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Unable to autofocus");
        }
    }

    /**
     * On success, autofocus is cancelled; on failure, the camera is left as it is.
     */
    AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera focusedCamera) {
            if (success)
                camera.cancelAutoFocus();
        }
    };

    /**
     * Maps view pixels to the camera's -1000..1000 area space using integer math. For example, on
     * a view 1080 wide, x=540 gives 540*2000/1080-1000 = 0 and x=1080 gives 1000.
     */
    private Rect toFocusRect(final Rect rect) {
        return new Rect(
                rect.left * 2000 / getWidth() - 1000,
                rect.top * 2000 / getHeight() - 1000,
                rect.right * 2000 / getWidth() - 1000,
                rect.bottom * 2000 / getHeight() - 1000);
    }

    /**
     * Measure wxh, but keep 1:1 aspect ratio
     */
    @Override
    public void onMeasure(final int widthMeasureSpec,
                          final int heightMeasureSpec) {
        // The width spec is reused as the height spec; for example, an exact width of 1080 gives
        // 1080x1080 whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw,
                              final int oldh) {
        Log.i(TAG, "w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
    }

    public void setEffectProvider(EffectProvider effectProvider) {
        this.effectProvider = effectProvider;
    }

    public void setUseFrontCamera(boolean b) {
        this.useFrontCamera = b;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setCameraViewHandler(RenderCallback handler) {
        cameraHandler = handler;
    }

    public void setDoDrawStatistics(boolean value) {
        drawStatistics = value;
    }

    public void setDoDrawWatermark(boolean value) {
        drawWatermark = value;
    }

    /**
     * Runs the view's reactions to the render events relayed by RenderCallback; view and
     * CameraView.this are the same instance.
     */
    class HandlerCallback implements RenderCallback.Callback {

        private CameraView view;

        public HandlerCallback(CameraView view) {
            this.view = view;
        }

        @Override
        public void onDeviceInfo(int info) {
        }

        @Override
        public void onCameraReady() {
            // Opens whichever camera the view currently prefers.
            view.startCamera(CameraView.this.useFrontCamera);
        }

        @Override
        public void onCameraStopped() {
            view.stopCamera();
        }

        @Override
        public void onError(String message) {
            Log.e(TAG, message);
            if (eventHandler != null) eventHandler.onError();
        }

        @Override
        public void onGlCapabilities(GlUtil.GlCapabilities capabilities) {
            if (extensionsInfoCallback != null) extensionsInfoCallback.onOpenGLExtensionsInfo(capabilities);
        }

        @Override
        public void onGlesVersion(int version) {
            Log.i(TAG, "OpenGLES version " + version + " available");
        }

        @Override
        public void onPreviewStarted() {
            if (previewHandler != null) previewHandler.onPreviewStarted();
        }

        @Override
        public void onPreviewStopped() {
            if (previewHandler != null) previewHandler.onPreviewStopped();
        }

        @Override
        public void onRecordingStarted() {
        }

        @Override
        public void onRecordingStopped() {
        }

        @Override
        public void onCaptureFinished() {
            if (eventHandler != null) eventHandler.onCaptureFinished();
        }

        @Override
        public void onSurfaceSize(final int width, final int height) {
        }

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated holder=" + holder);
        // A fresh DeviceConfig is made per surface and later supplies the preferred preview size.
        deviceConfig = new DeviceConfig();
        RenderThread.RenderOptions options = new RenderThread.RenderOptions();
        options.drawOverlay = drawWatermark;
        // The frame deadline comes from the display's refresh interval.
        options.deadlineNanos = MiscUtils.getRefreshIntervalNs(context);
        options.logStats = drawStatistics;
        renderThread = new RenderThread(context, holder, cameraHandler, deviceConfig, options);
        renderThread.setName("RecordFBO GL render");
        renderThread.start();
        // The render handler is fetched only after awaitReady returns, and it is still
        // null-checked.
        renderThread.awaitReady();
        RenderHandler rh = renderThread.getRenderHandler();
        if (rh != null) {
            rh.startPipeline();
        }
        // Starts the vsync loop that doFrame keeps alive.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
                               final int width, final int height) {
        Log.i(TAG, "surfaceChanged fmt=" + format + " size=" + width + "x"
                + height + " holder=" + holder);
        // Relies on surfaceCreated, which Android calls first, having set renderThread.
        RenderHandler rh = renderThread.getRenderHandler();
        if (rh != null) {
            rh.resizeSurface(format, width, height);
        }
    }

    /**
     * Asks the render thread to shut down and joins it, blocking the UI thread, so nothing touches
     * the surface after this returns, as SurfaceHolder requires. An interrupt during the join is
     * rethrown unchecked.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed holder=" + holder);
        RenderThread rt = renderThread;
        RenderHandler rh = rt.getRenderHandler();
        if (rh != null) {
            rh.requestShutdown();
            try {
                rt.join();
            } catch (final InterruptedException ie) {
                throw new RuntimeException("join was interrupted", ie);
            }
        }
        // With the field null, doFrame, onResume and applyEffectSettings skip their work.
        renderThread = null;
        Choreographer.getInstance().removeFrameCallback(this);
        Log.i(TAG, "surfaceDestroyed complete");
    }

    /**
     * Choreographer callbacks fire once, so the callback is reposted before drawing; the loop ends
     * on the first frame that finds no render thread or handler.
     */
    @Override
    public void doFrame(final long frameTimeNanos) {
        if (renderThread != null) {
            RenderHandler rh = renderThread.getRenderHandler();

            if (rh != null) {
                Choreographer.getInstance().postFrameCallback(this);
                rh.drawFrame(frameTimeNanos);
            }
        }
    }

    /**
     * Needs the render thread, its SurfaceTexture and an open camera, and otherwise returns false.
     * The order matters: parameters are applied, the preview texture is set before startPreview,
     * and the locks are cleared only once the preview runs. The renderer is then given the preview
     * size, orientation and current effect, and the tracker is attached last. Any exception is
     * logged and yields false.
     */
    private boolean configureAndStartPreview() {
        boolean result = false;

        if (renderThread != null
                && renderThread.getSurfaceTexture() != null
                && camera != null) {

            try {
                Camera.Parameters params = camera.getParameters();

                Size size = CameraHelper.choosePreviewSize(params,
                        deviceConfig.getPreviewWidth(),
                        deviceConfig.getPreviewHeight());

                int rotation = MiscUtils.getScreenRotationDegrees(context);
                int orientation = CameraHelper.getDisplayOrientation(cameraId,
                        rotation);
                camera.setDisplayOrientation(orientation);

                CameraHelper.choosePictureSize(params, size);
                // The old Camera API expresses frame rates scaled by 1000, so this asks for 30
                // fps.
                CameraHelper.setPreviewFpsRange(params, 30 * 1000);
                params.setPreviewFormat(ImageFormat.NV21);

                CameraHelper.setContinuousVideoFocus(params);

                List<String> scenes = params.getSupportedSceneModes();
                // Scene mode is set only when supported, since setParameters throws on an
                // unsupported value.
                if (scenes != null && scenes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                    params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                }

                camera.setParameters(params);
                camera.setPreviewTexture(renderThread.getSurfaceTexture());
                camera.startPreview();

                // With the preview running, release any white balance / exposure locks
                params = camera.getParameters();

                if (params.isAutoWhiteBalanceLockSupported()) {
                    params.setAutoWhiteBalanceLock(false);
                }

                if (params.isAutoExposureLockSupported())
                    params.setAutoExposureLock(false);

                camera.setParameters(params);

                renderThread.getRenderHandler().configurePreview(size.width,
                        size.height, orientation);

                if (effectProvider != null)
                    renderThread.getRenderHandler().setEffect(effectProvider.getEffect());

                CameraHelper.logCameraConfig(params, cameraId);

                attachTracker();
                result = true;
            } catch (Exception e) {
                Log.i(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Releases any current camera first, so at most one is open. If the preview cannot start, the
     * newly opened camera is released again. A RuntimeException from Camera.open, for example when
     * the camera is busy, makes the method return false.
     */
    private boolean openCamera(boolean front) {
        boolean result = false;
        try {
            releaseCamera();

            this.useFrontCamera = front;
            cameraId = CameraHelper.findCameraId(useFrontCamera);
            camera = Camera.open(cameraId);

            result = configureAndStartPreview();
            if (result == false) {
                camera.release();
                camera = null;
            }

        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to Start Preview : " + e.getMessage());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Each block is guarded, so a second call does nothing. The preview is stopped before release,
     * and clearing the frame source stops the render handler from using the dropped tracking
     * session.
     */
    private void releaseCamera() {
        if (camera != null) {

            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
            cameraId = -1;
            Log.i(TAG, "stopped preview from camera");
        }
        if (trackingSession != null) {
            trackingSession = null;
            if (renderThread != null) {
                renderThread.getRenderHandler().setFrameSource(null);
            }
        }
    }

    /**
     * Requires a live render thread, between surfaceCreated and surfaceDestroyed; returns null
     * when no handler is available.
     */
    public Fence captureFrame(boolean useExtenralOES, String overlayText) {
        RenderHandler rh = renderThread.getRenderHandler();
        return rh != null ? rh.requestCapture(useExtenralOES, overlayText, true) : null;
    }

    public Fence getCurrentFrame() {
        RenderHandler rh = renderThread.getRenderHandler();
        return rh != null ? rh.requestFrame(true) : null;
    }

    /**
     * The render thread draws the current frame, reads it back and writes it to path in the format
     * its name implies; the event handler then gets onCaptureFinished, or onError.
     */
    public void takeScreenshot(String path) {
        RenderHandler rh = renderThread.getRenderHandler();
        if (rh != null) rh.takeScreenshot(path);
    }

    /**
     * The fence is signalled once the render thread has started the encoders.
     */
    public Fence startRecording(boolean audio, String path) {
        RenderHandler rh = renderThread.getRenderHandler();
        return rh != null ? rh.startRecording(audio, path) : null;
    }

    /**
     * The fence is signalled once the file is written; the event handler then gets
     * onCaptureFinished.
     */
    public Fence stopRecording() {
        RenderHandler rh = renderThread.getRenderHandler();
        return rh != null ? rh.stopRecording() : null;
    }

    /**
     * Only the frame loop and the effect pause; the render thread and the camera stay up.
     */
    public void onPause() {
        Log.i(TAG, "onPause unhooking choreographer");
        Choreographer.getInstance().removeFrameCallback(this);

        if (effectProvider != null) effectProvider.pauseEffect();
    }

    /**
     * Reposts only when a render thread exists; otherwise surfaceCreated starts the loop itself.
     */
    public void onResume() {
        if (renderThread != null) {
            Log.i(TAG, "onResume re-hooking choreographer");
            Choreographer.getInstance().postFrameCallback(this);
        }
        if (effectProvider != null) effectProvider.resumeEffect();
    }

    /**
     * Also lets callers switch cameras: startCamera(!isUseFrontCamera()) releases the current
     * camera and opens the other one.
     */
    public boolean startCamera(boolean front) {
        return openCamera(front);
    }

    public void stopCamera() {
        releaseCamera();
    }

    public void setEffectName(String effectName) {
        RenderHandler rh = renderThread.getRenderHandler();
        if (rh != null) rh.setOverlayText(effectName);
    }

    public FaceEffect getEffectSettings() {
        return effectProvider != null ? effectProvider.getEffect() : null;
    }

    /**
     * Within this class, the render handler receives the provider's effect only here and in
     * configureAndStartPreview. The swipe handlers call only nextEffect and previousEffect, and
     * this passes null when there is no provider.
     */
    public void applyEffectSettings() {
        if (renderThread != null)
            renderThread.getRenderHandler().setEffect(getEffectSettings());
    }

    /**
     * Swipes drive nextEffect and previousEffect, onPause and onResume drive the pause and resume
     * calls, and getEffect is read whenever the effect is pushed to the renderer.
     */
    public interface EffectProvider {
        void nextEffect();

        void previousEffect();

        void resumeEffect();

        void pauseEffect();

        FaceEffect getEffect();
    }

}

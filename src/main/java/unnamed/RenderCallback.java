/*
 * Handler bound to the main looper. The on* methods are called from the render and camera threads,
 * wrap their data in messages, and handleMessage later hands each one to the Callback on the UI
 * thread in send order. Objects travel in msg.obj and the GLES version in arg1. showMask,
 * hideMask, onStats and onTrackResultChanged are not posted; they only log, on whatever thread
 * calls them.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Carries render-thread and camera-thread events over to the UI thread, where the Callback runs.
 */
public class RenderCallback extends Handler {
    private static final String TAG = "RenderCallback";

    /**
     * Message codes. Only these six are sent, and handleMessage throws on any other.
     */
    private static final int MSG_CAPABILITIES = 1;
    private static final int MSG_GLES_VERSION = 2;
    private static final int MSG_PIPELINE_READY = 3;
    private static final int MSG_PIPELINE_STOPPED = 4;
    private static final int MSG_CAPTURE_FINISHED = 5;
    private static final int MSG_ERROR = 6;

    /**
     * Receives every posted event, and only ever on the main thread.
     */
    private final Callback callback;

    public interface Callback {
        void onDeviceInfo(int info);

        void onCameraReady();

        void onCameraStopped();

        void onError(String message);

        void onGlCapabilities(GlUtil.GlCapabilities capabilities);

        void onGlesVersion(int version);

        void onPreviewStarted();

        void onPreviewStopped();

        void onRecordingStarted();

        void onRecordingStopped();

        void onCaptureFinished();

        void onSurfaceSize(int width, int height);
    }

    public RenderCallback(Callback callback) {
        // The main looper puts handleMessage on the UI thread, no matter which thread builds this
        // object.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    public void onCapabilities(GlUtil.GlCapabilities capabilities) {
        obtainMessage(MSG_CAPABILITIES, capabilities).sendToTarget();
    }

    /**
     * Reports the client version of the render thread's context; runs on the thread that owns it.
     */
    public void onEglContext(EGLContext context) {
        int[] version = new int[1];
        // eglGetCurrentDisplay only returns a usable display while an EGL context is current on
        // the calling thread; the version lands in version[0].
        EGL14.eglQueryContext(EGL14.eglGetCurrentDisplay(), context, EGL14.EGL_CONTEXT_CLIENT_VERSION, version, 0);
        obtainMessage(MSG_GLES_VERSION, version[0], 0).sendToTarget();
    }

    /**
     * The camera texture exists, so the camera can be opened and the preview shown.
     */
    public void onPipelineReady() {
        sendEmptyMessage(MSG_PIPELINE_READY);
    }

    public void onPipelineStopped() {
        sendEmptyMessage(MSG_PIPELINE_STOPPED);
    }

    public void onCaptureFinished() {
        sendEmptyMessage(MSG_CAPTURE_FINISHED);
    }

    public void onError(String message) {
        obtainMessage(MSG_ERROR, message).sendToTarget();
    }

    public void showMask() {
        Log.d(TAG, "mask shown");
    }

    public void hideMask() {
        Log.d(TAG, "mask hidden");
    }

    public void onStats(String stats) {
        Log.i(TAG, stats);
    }

    public void onTrackResultChanged(int faces) {
        Log.i(TAG, "tracked faces: " + faces);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CAPABILITIES:
                callback.onGlCapabilities((GlUtil.GlCapabilities) msg.obj);
                break;
            case MSG_GLES_VERSION:
                callback.onGlesVersion(msg.arg1);
                break;
            case MSG_PIPELINE_READY:
                callback.onCameraReady();
                // A ready pipeline reports two events, camera first and then preview.
                callback.onPreviewStarted();
                break;
            case MSG_PIPELINE_STOPPED:
                callback.onCameraStopped();
                callback.onPreviewStopped();
                break;
            case MSG_CAPTURE_FINISHED:
                callback.onCaptureFinished();
                break;
            case MSG_ERROR:
                callback.onError((String) msg.obj);
                break;
            default:
                // This class's own senders never reach this case, since every code they use has a
                // case above.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}

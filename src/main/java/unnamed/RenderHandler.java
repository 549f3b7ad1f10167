/*
 * Turns calls from other threads into messages on the render thread's queue and dispatches each
 * one to the matching RenderThread method. send stores the payload and an optional fence together
 * in msg.obj. handleMessage unpacks them, runs the request, then signals the fence, so a caller
 * holding it can wait until the work is done. Requests run strictly in send order, so a setter
 * queued before a draw takes effect for that draw. A shutdown request stops the queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Built in RenderThread.run, so it runs every request on the render thread in the order sent.
 * Blocking requests return a fence that is signalled once the request has run.
 */
public class RenderHandler extends Handler {
    private static final int MSG_START_PIPELINE = 1;
    private static final int MSG_RESIZE = 2;
    private static final int MSG_SHUTDOWN = 3;
    private static final int MSG_DRAW_FRAME = 4;
    private static final int MSG_CONFIGURE_PREVIEW = 5;
    private static final int MSG_SET_EFFECT = 6;
    private static final int MSG_SET_FRAME_SOURCE = 7;
    private static final int MSG_SET_OVERLAY_TEXT = 8;
    private static final int MSG_CAPTURE = 9;
    private static final int MSG_FRAME = 10;
    private static final int MSG_START_RECORDING = 11;
    private static final int MSG_STOP_RECORDING = 12;
    private static final int MSG_SCREENSHOT = 13;

    private final RenderThread renderThread;

    /**
     * The Handler constructor with no looper binds to the calling thread's looper, so this object
     * must be built on the render thread after its looper is prepared.
     */
    public RenderHandler(RenderThread renderThread) {
        this.renderThread = renderThread;
    }

    private Fence send(int what, int arg1, int arg2, Object obj, boolean blocking) {
        // Non-blocking requests get no fence and return null.
        Fence fence = blocking ? new BlockingFence("RenderHandler: msg=" + what) : null;
        // A Message has one obj field, so the payload and fence share an Object[]; handleMessage
        // reads index 0 as the payload and index 1 as the fence.
        sendMessage(obtainMessage(what, arg1, arg2, new Object[] {obj, fence}));
        return fence;
    }

    public void startPipeline() {
        send(MSG_START_PIPELINE, 0, 0, null, false);
    }

    public void resizeSurface(int format, int width, int height) {
        send(MSG_RESIZE, width, height, null, false);
    }

    public void requestShutdown() {
        send(MSG_SHUTDOWN, 0, 0, null, false);
    }

    public void drawFrame(long frameTimeNanos) {
        // The time is boxed to a Long here and unboxed in handleMessage.
        send(MSG_DRAW_FRAME, 0, 0, frameTimeNanos, false);
    }

    public void configurePreview(int width, int height, int rotation) {
        // Width and height go in arg1 and arg2; the rotation goes in obj as a boxed Integer.
        send(MSG_CONFIGURE_PREVIEW, width, height, rotation, false);
    }

    public void setEffect(FaceEffect effect) {
        send(MSG_SET_EFFECT, 0, 0, effect, false);
    }

    public void setFrameSource(CameraFrameSource frameSource) {
        send(MSG_SET_FRAME_SOURCE, 0, 0, frameSource, false);
    }

    public void setOverlayText(String text) {
        send(MSG_SET_OVERLAY_TEXT, 0, 0, text, false);
    }

    /**
     * Draws one frame now, with the overlay text shown.
     */
    public Fence requestCapture(boolean useExternalOES, String overlayText, boolean blocking) {
        return send(MSG_CAPTURE, 0, 0, overlayText, blocking);
    }

    /**
     * Draws one frame now.
     */
    public Fence requestFrame(boolean blocking) {
        return send(MSG_FRAME, 0, 0, null, blocking);
    }

    public Fence startRecording(boolean recordAudio, String path) {
        // Always blocking, so the returned fence is never null; recordAudio travels as 1 or 0 in
        // arg1.
        return send(MSG_START_RECORDING, recordAudio ? 1 : 0, 0, path, true);
    }

    public Fence stopRecording() {
        return send(MSG_STOP_RECORDING, 0, 0, null, true);
    }

    public void takeScreenshot(String path) {
        send(MSG_SCREENSHOT, 0, 0, path, false);
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = ((Object[]) msg.obj)[0];
        Fence fence = (Fence) ((Object[]) msg.obj)[1];
        switch (msg.what) {
            case MSG_START_PIPELINE:
                renderThread.onSurfaceCreated();
                break;
            case MSG_RESIZE:
                renderThread.resize(msg.arg1, msg.arg2);
                break;
            case MSG_SHUTDOWN:
                renderThread.shutdown();
                // quit discards the messages still queued, so requests sent after shutdown never
                // run.
                Looper.myLooper().quit();
                break;
            case MSG_DRAW_FRAME:
                renderThread.drawFrame((Long) obj);
                break;
            case MSG_CONFIGURE_PREVIEW:
                renderThread.configureMask(msg.arg1, msg.arg2, (Integer) obj);
                break;
            case MSG_SET_EFFECT:
                renderThread.setEffect((FaceEffect) obj);
                break;
            case MSG_SET_FRAME_SOURCE:
                renderThread.setFrameSource((CameraFrameSource) obj);
                break;
            case MSG_SET_OVERLAY_TEXT:
                renderThread.setOverlayText((String) obj);
                break;
            case MSG_CAPTURE:
                renderThread.setOverlayText((String) obj);
                // The overlay text is set first so the frame drawn right after already shows it;
                // the frame time is the current System.nanoTime.
                renderThread.drawFrame(System.nanoTime());
                break;
            case MSG_FRAME:
                renderThread.drawFrame(System.nanoTime());
                break;
            case MSG_START_RECORDING:
                renderThread.startRecording(msg.arg1 != 0, (String) obj);
                break;
            case MSG_STOP_RECORDING:
                renderThread.stopRecording();
                break;
            case MSG_SCREENSHOT:
                renderThread.takeScreenshot((String) obj);
                break;
            default:
                throw new RuntimeException("unknown message " + msg.what);
        }
        // Signalled only after the request has returned, so a waiting caller can rely on the
        // request's effect.
        if (fence != null) {
            fence.signal();
        }
    }
}

/*
 * Receives camera preview frames into a lock-free triple buffer and hands the newest finished one
 * to a consumer for face tracking. configure must run first, since it reads the preview size,
 * registers this as the buffered preview callback and creates the three frames. onPreviewFrame
 * copies frames in through storeFrame, acquireBuffer swaps in the latest finished frame, and
 * processFrame tracks it and reports changes in the result to the listener.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CameraFrameSource implements Camera.PreviewCallback
{
    private RenderCallback listener;
    private FaceTracker tracker;
    private int width;
    private int height;
    private int frameBytes;
    private boolean mirrored = true;
    private int rotation = 0;

    private CameraFrame[] buffers;
    /**
     * Packs three slot indexes and a flag: bits 0-1 hold the reader's slot, bits 2-3 the last
     * finished slot, bits 4-5 the writer's slot, and bit 6 is set while a finished frame waits.
     * The initial 6 means reader 2, finished 1, writer 0.
     */
    private AtomicInteger bufferState;
    private int frameCounter = 0;
    private int lastResult = -1;

    public CameraFrameSource(RenderCallback listener, FaceTracker tracker)
    {
        this.tracker = tracker;
        this.listener = listener;
        this.buffers = new CameraFrame[6];
        bufferState = new AtomicInteger(6);
    }

    public void storeFrame(byte[] data) {
        int index = (bufferState.get() & 0x30) >> 4;
        buffers[index].copyFrame(data, frameBytes);
        buffers[index].sequence = ++frameCounter;
        releaseBuffer(bufferState);
    }

    public CameraFrame acquireBuffer() {
        boolean locked = tryClaimBuffer(bufferState);
        // The writer never changes bits 0-1, so this re-read names the slot just claimed; with no
        // new frame the same frame comes back with locked false.
        CameraFrame buffer = buffers[bufferState.get() & 3];
        buffer.locked = locked;
        return buffer;
    }

    /**
     * Swaps the reader's and finished slots and clears the flag, or does nothing if no frame has
     * finished since the last claim; from 82 it yields 24, giving the reader slot 0.
     */
    private boolean tryClaimBuffer(AtomicInteger val) {
        while (true) {
            int tmp = val.get();
            if ((tmp & 0x40) == 0) return false;
            int target = (tmp & 0x30) | ((tmp & 0x3) << 2) | ((tmp & 0xc) >> 2);
            if (val.weakCompareAndSet(tmp, target)) return true;
        }
    }

    /**
     * Swaps the writer's slot with the finished slot and sets the flag, leaving the reader's slot
     * alone; from 6 it yields 82, so finished is 0 and the writer moves to 1.
     */
    private void releaseBuffer(AtomicInteger val) {
        while (true) {
            int tmp = val.get();
            int target = ((tmp & 0xc) << 2) | 0x40 | ((tmp & 0x30) >> 2) | (tmp & 0x3);
            if (val.weakCompareAndSet(tmp, target)) break;
        }
    }

    private AtomicLong processingNanos = new AtomicLong();
    public long getProcessingNanos() { return processingNanos.get(); }

    public void configure(Context context, Camera camera, int cameraId)
    {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        width = previewSize.width;
        height = previewSize.height;
        // The size of a 12-bit-per-pixel frame such as NV21: 640x480 gives 460800 bytes.
        frameBytes = (width * height / 8) * 12;
        mirrored = CameraHelper.isFrontCamera(cameraId);
        rotation = CameraHelper.getDisplayOrientation(cameraId, MiscUtils.getScreenRotationDegrees(context));

        updateTrackingCenter();
        camera.setPreviewCallbackWithBuffer(this);
        for (int i=0; i<3; i++)
            camera.addCallbackBuffer(new byte[frameBytes]);

        for (int i=0; i<3; i++)
            buffers[i] = new CameraFrame(frameBytes);
    }

    private void updateTrackingCenter()
    {
        float cx = 0.5f * width;
        float cy = 0.5f * height;
        // The principal point is the centre of the image as the tracker sees it, so the axes swap
        // on a quarter turn; 640x480 at 90 degrees gives cx 240, cy 320, and the focal length is
        // 560.
        if(rotation == 90 || rotation == 270)
        {
            cx = 0.5f * height;
            cy = 0.5f * width;
        }
        // auto guess for focal length
        float fx = .5f * (width + height);
        float fy = fx;
        tracker.setCameraParams(fx, fy, cx, cy);
    }

    private boolean awaitingFirstFrame = true;

    class PreviewTimeoutTask extends TimerTask {
        public AtomicInteger misses = new AtomicInteger(0);

        public PreviewTimeoutTask() {}

        @Override
        public void run() {
            if (misses.get() > 5) {
                throw new RuntimeException("OnPreviewFrame data is null");
            } else {
                throw new RuntimeException("OnPreviewFrame data is not available");
            }
        }
    }

    private PreviewTimeoutTask timeoutTask = null;
    private Timer timeoutTimer;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (data!=null) {
            storeFrame(data);
            // With buffered callbacks the array has to go back to the camera queue, or delivery
            // stops once the three queued buffers are used.
            camera.addCallbackBuffer(data);
            awaitingFirstFrame = false;
            if (timeoutTask!=null) {
                timeoutTask.cancel();
                timeoutTimer.cancel();
                timeoutTask = null;
            }
        } else {
            // Null data counts only before the first real frame: the first null starts one
            // 5-second timer whose task throws, its message depending on whether more than five
            // nulls were counted, unless a real frame cancels it first.
            if (awaitingFirstFrame) {
                if (timeoutTask == null) {
                    timeoutTask = new PreviewTimeoutTask();
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(timeoutTask, 5000);
                }
                timeoutTask.misses.incrementAndGet();
            }
        }

    }

    public void processFrame(CameraFrame buffer, int maxFaces)
    {
        long before = System.nanoTime();
        buffer.trackResult = tracker.track(buffer.data, width, height, rotation, mirrored, buffer.results, maxFaces);
        processingNanos.set(System.nanoTime() - before);
        // lastResult starts at -1, so a first count of zero or more faces is reported; after that
        // the listener hears only changes.
        if (buffer.trackResult != lastResult) {
            lastResult = buffer.trackResult;
            if (listener!=null)
                listener.onTrackResultChanged(buffer.trackResult);
        }
    }

    public void setEnabled(boolean enabled) {
        tracker.setFlag(enabled);
    }
}

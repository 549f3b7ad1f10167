/*
 * Runs a looper thread that owns an EGL context and draws each camera frame with the current face
 * effect, to the window and, while recording, to a video encoder surface. The caller starts the
 * thread and waits in awaitReady. It then calls onSurfaceCreated, where prepareGl and initPipeline
 * build the camera texture and renderContext, then resize, and only after that setEffect, which
 * needs renderContext. drawFrame latches camera images, hands tracked faces to the effect and
 * draws through drawScene; renderState, faces and texMatrix carry state between frames. shutdown
 * finishes any recording and frees GL objects before the context goes away.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import me.zenrator.android.R;
import me.zenrator.sdk.android.shape.constant.RenderType;

public class RenderThread
        extends Thread
        implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * lock and ready form the start-up handshake between run and awaitReady.
     */
    private final Object lock = new Object();
    private boolean ready = false;
    /**
     * Volatile, so a thread calling getRenderHandler sees the value that run wrote.
     */
    private volatile RenderHandler renderHandler;

    /**
     * Set by onFrameAvailable; drawFrame uses it only when no frame source is set.
     */
    private boolean frameAvailable = false;

    private DeviceConfig config;
    private volatile SurfaceHolder surfaceHolder;

    private EglCore eglContext;
    private EglSurface eglSurface;

    private RenderPass shapeRenderer;
    private TransformedQuadRenderer overlayRenderer;

    private RenderCallback callback;
    private TextOverlay overlayText;
    private Context context;

    private CameraFrameSource frameSource;

    /**
     * Sequence number of the last latched camera frame; drawFrame latches the gap up to each new
     * frame's sequence.
     */
    private int frameIndex;
    private int droppedFrames;
    /**
     * Camera images latched in the current 120-frame statistics window.
     */
    private int updateCount;
    /**
     * Zero means no statistics window has begun yet.
     */
    private long fpsWindowStart;
    private int frameCounter;
    /**
     * -1 means there is no previous frame, so the next frame time falls back to 1/60 s.
     */
    private long lastFrameNanos = -1;

    private SceneNode sceneNode;
    private Texture watermarkTexture;

    private SceneNode watermarkScene;

    private Texture cameraTexture;
    private SurfaceTexture surfaceTexture;
    private boolean recording;
    private EglSurface recordSurface;
    private AudioVideoEncoder recorder;
    /**
     * True when the previous drawn frame also went to the encoder; drawFrame alternates, so while
     * recording every other drawn frame reaches the encoder.
     */
    private boolean wasRecording;
    /**
     * Region of the encoder surface that receives the scene, computed in beginRecording.
     */
    private Rect cropRect;
    RenderOptions options;
    private Texture offscreenTexture;
    private FrameBuffer offscreenFramebuffer;
    private FrameBuffer screenFramebuffer;
    private RenderBuffer depthBuffer;
    private FrameStats frameStats;

    /**
     * Faces from the last locked tracker frame, kept across frames until the next locked frame
     * replaces them.
     */
    private List<FaceResult> faces = new ArrayList<>();
    private FaceEffect effect;
    private RenderGroup maskState = new RenderGroup();
    private RenderState renderState = new RenderState();

    RenderContext renderContext;

    private ColorQuadRenderer pointDrawer;

    /**
     * logStats sends statistics to the callback every 120 frames. drawOverlay controls the
     * watermark on offscreen, recorded and screenshot frames. deadlineNanos, less 2 ms, is the
     * frame age at which a frame is dropped.
     */
    public static class RenderOptions {

        public boolean logStats = false;
        public boolean drawOverlay = true;
        public long deadlineNanos;

    }

    public RenderThread(
            Context context,
            SurfaceHolder holder,
            RenderCallback callback,
            DeviceConfig config,
            RenderOptions options) {

        this.config = config;
        this.options = options;

        this.surfaceHolder = holder;
        this.callback		= callback;

        shapeRenderer	    = new RenderPass(this.config);
        overlayRenderer	    = new TransformedQuadRenderer(this.config);

        pointDrawer = new ColorQuadRenderer(this.config);

        overlayText	= new TextOverlay(context, callback);

        this.context = context;

        sceneNode = new SceneNode();
        // The shape renderer draws sceneNode, which later gets the camera texture and the effect's
        // render type.
        shapeRenderer.setProgram(sceneNode);

        cropRect = new Rect();

        frameStats = new FrameStats();
    }

    public void setFrameSource(CameraFrameSource frameSource) {

        // Restarting from zero makes the first frame from the new source count its whole sequence
        // as missed images to latch.
        frameIndex = 0;

        this.frameSource = frameSource;

        // The source is enabled only when the current effect's layers are high-poly; without an
        // effect, its state is left unchanged.
        if(frameSource != null && effect != null) {

            frameSource.setEnabled(
                    effect.getLayers().isHighPoly());
        }
    }

    @Override
    public void run() {

        // The looper must exist before RenderHandler is created on this thread.
        Looper.prepare();

        renderHandler	= new RenderHandler(this);
        // No shared context; the flags ask for a recordable config and try GLES3, and the encoder
        // surface in beginRecording is built on this same core.
        eglContext	    = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);

        synchronized (lock) {

            ready = true;

            // Wakes awaitReady once both the handler and the EGL context exist.
            lock.notify();
        }

        // Blocks here, processing messages until the looper quits.
        Looper.loop();

        Log.i("RenderThread", "looper quit");

        synchronized (lock) {

            ready = false;
        }
    }

    public void awaitReady() {

        synchronized (lock) {

            // Looping on ready guards against spurious wakeups; an interrupt is swallowed and the
            // wait resumes.
            while (!ready) {

                try {

                    lock.wait();

                } catch (InterruptedException ie) { /* not expected */ }
            }
        }
    }

    public SurfaceTexture getSurfaceTexture() {

        // Null until prepareGl has run initPipeline.
        return surfaceTexture;
    }

    public void configureMask(int width, int height, int rotation) {

        renderState.setFrameSize(width, height);
        renderState.setRotation(rotation);

        // Matrices are recomputed from the new size and rotation, replacing the preview-size set
        // from initPipeline, and the new view matrix goes to the shape renderer.
        renderState.initMatrices();

        shapeRenderer
            .setViewMatrix(renderState.getViewMatrix());
    }

    public void shutdown() {

        Log.i("RenderThread", "shutdown");

        // Recording finishes first because the encoder surface belongs to the EGL context that is
        // released below.
        finishRecording();

        if(effect != null) {
            effect.reset();
        }

        // releaseGl terminates the context before the core itself is released; the callback hears
        // of the stop last.
        releaseGl();

        eglContext.release();

        callback.onPipelineStopped();
    }

    public RenderHandler getRenderHandler() {

        return renderHandler;
    }

    public void onSurfaceCreated() {

	    prepareGl(surfaceHolder.getSurface());

        // Forgets the old frame time, so the first frame on the new surface uses the 1/60 s
        // default.
        lastFrameNanos = -1;
    }

	private void prepareGl(Surface surface) {

        Log.i("RenderThread", "prepareGl");

        // The window surface is made current before any GL call below, since they all act on this
        // context.
        eglSurface = new EglSurface(eglContext, surface, false);
        eglSurface.makeCurrent();

        GlUtil.logInfo();

        GlUtil.GlCapabilities capabilities = GlUtil.queryCapabilities();

        if (capabilities != null) {

            callback.onCapabilities(capabilities);
        }

        // Default GL state; drawScene sets its own flags on every frame.
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        // screenFramebuffer is built with true and the offscreen one with false; renderState
        // starts out targeting this one.
        screenFramebuffer = new FrameBuffer(true);

        renderState.setSurface(screenFramebuffer);

        callback.onEglContext(
                eglContext.getContext());

        shapeRenderer
                .setup(context);

        // Normal render type until setEffect applies the effect's own.
        shapeRenderer
                .getProgram().setRenderType(RenderType.Normal);

        pointDrawer.setProgram(SceneFactory.createScene(new VertexColorShader()));
        pointDrawer.setup(context);

        //noinspection ResourceType
        watermarkTexture = new ImageTexture(context, R.drawable.zenrator_watermark);
        // Linear filtering, because resize draws the watermark scaled down.
        watermarkTexture.setFilter(GLES20.GL_LINEAR, GLES20.GL_LINEAR);

        watermarkScene = SceneFactory.createScene(watermarkTexture);
        overlayRenderer.setProgram(watermarkScene);

        overlayRenderer
                .setup(context);

        // initPipeline needs the current context for the camera texture, and it creates
        // renderContext, which setEffect requires.
        initPipeline();

        maskState.setup(context);
    }

    public void setEffect(FaceEffect effect) {

        if(this.effect != null) {

            // The old effect's layers are taken before it resets, then detached so maskState no
            // longer draws them.
            LayerSet layers = this.effect.getLayers();

            this.effect.reset();
            maskState.removeChild(layers.layer);
            maskState.removeChild(layers.globalLayer);
            maskState.removeChild(layers.preLayer);
        }

        this.effect = effect;

        if(this.effect != null) {

            this.effect.initialize(context, config);

            LayerSet layers = this.effect.getLayers();

            if(this.frameSource != null) {

                this.frameSource
                        .setEnabled(layers.isHighPoly());
            }

            // The camera scene adopts the effect's render type.
            sceneNode.setRenderType(
                    layers.getRenderType());

            // Children are added in preLayer, globalLayer, layer order.
            maskState.addChild(layers.preLayer);
            maskState.addChild(layers.globalLayer);
            maskState.addChild(layers.layer);

            // renderContext is created in initPipeline, so setting an effect before
            // onSurfaceCreated throws here.
            if(renderContext == null) {

                throw new RuntimeException("render thread isn't configured yet, " +
                        "cannot process changeMaskEffect correctly");
            }

            this.effect.setOutputTarget(renderContext);
        }
    }

    private void initPipeline() {

        cameraTexture = new Texture(true, false);
        surfaceTexture = cameraTexture.createSurfaceTexture();
        // New camera images only raise frameAvailable here; latching happens in drawFrame.
        surfaceTexture.setOnFrameAvailableListener(this);

        sceneNode.setTexture(cameraTexture);
        renderState.setTexture(cameraTexture);

        // Base matrices at the preview size asked of the camera, so an effect applied before
        // configureMask pushes the camera's own finds them.
        renderState.setFrameSize(config.getPreviewWidth(), config.getPreviewHeight());
        renderState.initMatrices();

        // The shape renderer acts as the MatrixProvider, so effects reach its current program
        // through this context.
        renderContext = new RenderContext(
                shapeRenderer, renderState);

        callback.onPipelineReady();
    }

    public void resize(int viewportWidth, int viewportHeight) {

        Log.i("RenderThread", "surfaceChanged " + viewportWidth + "x" + viewportHeight);

        renderState.setViewport(viewportWidth, viewportHeight);

        // The offscreen targets of the previous size are freed before new ones replace them.
        if(offscreenTexture != null) {
            offscreenTexture.delete();
        }

        if(offscreenFramebuffer != null) {
            offscreenFramebuffer.release();
        }

        if(depthBuffer != null) {
            depthBuffer.delete();
        }

        // Offscreen targets are rebuilt at the new size; setupFramebuffers leaves the window
        // framebuffer bound.
        this.setupFramebuffers(viewportWidth, viewportHeight);

        // adjust viewport when surface size changed
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

        /*
         *  initialize logo position and scale
         */
        float logoHeight = watermarkTexture.getHeight() * 1f / watermarkTexture.getWidth() * 0.2f;
        overlayRenderer
            .setOffset(1f - 0.02f - 0.2f, 1f - 0.02f - logoHeight);

        overlayRenderer.setScale(0.2f, logoHeight);
        watermarkScene.setScale(0.9f);
        // The text overlay lays itself out for the same size.
        overlayText.setViewport(viewportWidth, viewportHeight);
    }

    /**
     * Builds an RGBA color texture and a 16-bit depth renderbuffer at viewport size and attaches
     * both to a new offscreen framebuffer.
     */
    private void setupFramebuffers(int viewportWidth, int viewportHeight) {

        // offscreen color texture with depth buffer
        offscreenTexture = new Texture(false, false);
        // A null image only allocates storage; the content comes from drawing into the
        // framebuffer.
        offscreenTexture.uploadImage(GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, viewportWidth, viewportHeight, null);
        offscreenTexture.setFilter(GLES20.GL_LINEAR, GLES20.GL_NEAREST);
        offscreenTexture.setWrap(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

        offscreenFramebuffer = new FrameBuffer(false);
        // The framebuffer must be bound before the attachments, which attach to whatever
        // framebuffer is bound.
        offscreenFramebuffer.bind();

        depthBuffer = new RenderBuffer();
        depthBuffer.allocateStorage(viewportWidth, viewportHeight, GLES20.GL_DEPTH_COMPONENT16);
        depthBuffer.attachToFramebuffer(GLES20.GL_DEPTH_ATTACHMENT);

        offscreenTexture.attachToFramebuffer(GLES20.GL_COLOR_ATTACHMENT0);

        // An incomplete framebuffer throws, reporting its status.
        if(!offscreenFramebuffer.isComplete()) {
            throw new RuntimeException("Framebuffer not complete, status=" + offscreenFramebuffer.checkStatus());
        }

        // Restores the window target so the draws that follow are unaffected.
        screenFramebuffer.bind();
    }

    private void releaseGl() {

        GlUtil.checkError("releaseGl start");

        // Each stage gets setup(null) while the context still exists, before terminate at the end.
        shapeRenderer
            .setup(null);

        overlayRenderer
            .setup(null);

        pointDrawer.setup(null);

        maskState.setup(null);

        Log.i("RenderThread", "releasing SurfaceTexture and corresponding preview texture");

        surfaceTexture.release();
        cameraTexture.delete();

        watermarkTexture.delete();
        watermarkTexture = null;

        // Fields set to null here let the null checks skip them on a later call.
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }

        if(offscreenTexture != null) {
            offscreenTexture.delete();
            offscreenTexture = null;
        }

        if(offscreenFramebuffer != null) {
            offscreenFramebuffer.release();
            offscreenFramebuffer = null;
        }

        if(screenFramebuffer != null) {
            screenFramebuffer.release();
            screenFramebuffer = null;
        }

        if(depthBuffer != null) {
            depthBuffer.delete();
            depthBuffer = null;
        }

        // Terminate comes last, after every GL object has been deleted with the context still
        // current.
        eglContext.terminate();
    }

    public Fence startRecording(boolean recordAudio, String filename) {

        // Stays null when a recording is already running.
        Fence pendingTasks = null;

        if (!recording) {

            pendingTasks = beginRecording(recordAudio, filename);

            // Set only after beginRecording returns, so an exception there leaves recording false.
            recording = true;
        }

        return pendingTasks;
    }

    public void stopRecording() {

        if (recording) {

            finishRecording();

            recording = false;

            // The callback fires only when a recording was actually running.
            callback.onCaptureFinished();
        }
    }

    public void setOverlayText(String text) {

        if (overlayText != null) {

            overlayText
                .setText(text);
            // Once the text is visible, drawFrame routes drawing through the offscreen framebuffer
            // and adds the text.
            overlayText
                .show();
        }
    }

    private Fence beginRecording(boolean recordAudio, String filename) {

        Log.i("RenderThread", "starting to record");

        // resolutions are aligned to 16
        int alignedWidth = eglSurface.getWidth() / 16 * 16;
        // Rounds down to a multiple of 16, so 1080x1920 becomes 1072x1920.
        int alignedHeight = eglSurface.getHeight() / 16 * 16;

        int surfaceWidth = eglSurface.getWidth();
        int surfaceHeight = eglSurface.getHeight();
        float aspectRatio = surfaceHeight / (float) (surfaceWidth);

        int contentWidth;
        int contentHeight;

        // Fits the surface's aspect inside the aligned size: 1920/1080 gives 1.778, and 1072*1.778
        // = 1905.8 is under 1920, so the content is 1072x1905 with top (1920-1905)/2 = 7.
        if (alignedHeight > (alignedWidth * aspectRatio)) {
            contentHeight = (int) (alignedWidth * aspectRatio);
            contentWidth = alignedWidth;
        } else {
            contentWidth = (int) (alignedHeight / (aspectRatio));
            contentHeight = alignedHeight;
        }

        int left = (alignedWidth - contentWidth) / 2;
        int top = (alignedHeight - contentHeight) / 2;
        int right = left + contentWidth;
        int bottom = top + contentHeight;

        cropRect.set(left, top, right, bottom);

        Log.i("RenderThread",
                "Adjusting window " + surfaceWidth + "x" + surfaceHeight + " to +" + left + ",+" + top + " " + cropRect.width() + "x" + cropRect.height());

        File outFile = new File(filename);
        // Any earlier file is removed so the encoder starts from an empty file; if creation fails,
        // a RuntimeException aborts the recording.
        outFile.delete();

        try {
            outFile.createNewFile();
        } catch (Exception ex) {
            throw new RuntimeException("cannot create output file");
        }

        recorder = new AudioVideoEncoder(
                alignedWidth,
                alignedHeight,
                config,
                new File(filename),
                recordAudio);

        // The encoder input surface shares this thread's EGL context, so drawFrame can draw the
        // same scene into it.
        recordSurface = new EglSurface(
                eglContext, recorder.getInputSurface(),
                true);

        recorder.start();

        // Fence for the encoder's pending work, which startRecording hands to the caller.
        return recorder.getPendingTasks();
    }

    /**
     * Each step checks for null, so calling this with no recording, as shutdown may, does nothing.
     */
    private void finishRecording() {

        // wait for undrained buffers
        Fence fence = null;

        if(recorder != null) {
            // Waits on queued buffers, bounded by await(2000), before stopping the encoder.
            fence = recorder.getPendingTasks();

            if(fence != null) {
                fence.await(2000);
            }
        }

        if(recorder != null) {
            fence = recorder.stop(true);
            fence.await(2000);
        }

        // The encoder surface is released after stop but before the encoder itself.
        if (recordSurface != null) {
            recordSurface.release();
            recordSurface = null;
        }

        if (recorder != null) {
            fence = recorder.release(true);
            fence.await(2000);
            recorder = null;
        }
    }

    /**
     * Draws a frame onto the SurfaceView and the encoder surface.
     */
    public void drawFrame(long timestamp) {

        // A 2 ms margin is taken off the deadline.
        long timeoutInNs = 2000000;

        // Drops the frame when it is older than deadlineNanos less 2 ms; for example, a 33 ms
        // deadline drops frames older than 31 ms. While recording, a frame is also dropped when
        // getDurationMs exceeds 6.
        if ((System.nanoTime() - timestamp) > (options.deadlineNanos - timeoutInNs) ||
                (recording && recorder.getDurationMs() > 6)) {

            // A dropped frame resets the alternation, so the next drawn frame goes to the encoder;
            // the encoder is still drained here.
            wasRecording = false;

            droppedFrames++;

            if (recording) {

                recorder.drainVideo();
            }

            return;
        }

        if (overlayText.isPaused()) {
            // Pausing resets the frame time, so resuming doesn't count the pause as one long step.
            lastFrameNanos = -1;
            return;
        }

        if(frameSource != null) {

            final CameraFrame frame = frameSource
                .acquireBuffer();

            if(frame != null) {

                final int sequence = frame.sequence;

                int missed = sequence - frameIndex;

                if (surfaceTexture != null) {

                    // texMatrix starts as the current transform, so it stays unchanged when no new
                    // image is latched.
                    System.arraycopy(
                            renderState.getTransform(), 0,
                            texMatrix, 0, 16);

                    // One updateTexImage per missed sequence number: a last index of 10 and a
                    // sequence of 13 latch three times and add 3 to updateCount.
                    while(missed > 0) {

                        surfaceTexture.updateTexImage();
                        surfaceTexture.getTransformMatrix(texMatrix);

                        --missed;
                        ++updateCount;
                    }

                    frameIndex = sequence;

                    shapeRenderer.setTransform(texMatrix);

                    // set preview transform
                    renderState.setTransform(texMatrix);
                }

                if(effect != null) {
                    // Only locked frames carry tracker output to process.
                    if(frame.locked) {
                        frameSource.processFrame(frame,
                                effect.getConfig().getMaxFaces());

                        // faces is rebuilt from the first trackResult results.
                        faces.clear();

                        for (int i = 0; i < frame.trackResult; ++i) {

                            faces.add(frame.results[i]);
                        }

                        // Landmarks reach maskState on every locked frame, even below the minimum
                        // face count.
                        maskState.updateLandmarks(faces);

                        // The effect renderer gets the faces only when at least getMinFaces faces
                        // were tracked.
                        if (frame.trackResult >= effect.getConfig().getMinFaces()) {
                            effect.getRenderer().setFaces(faces);

                            long updateFaceTime = effect
                                    .getState().getStartTime();

                            frameStats.addUpdateFaceTime(updateFaceTime);
                        }
                    }
                }
            }

            // Recorded on every call that has a frame source, including calls where no buffer was
            // acquired.
            frameStats.addFaceDetectTime(frameSource.getProcessingNanos());

        } else if (frameAvailable) {

            // Without a tracker the camera image is latched as soon as it arrives.
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            shapeRenderer.setTransform(texMatrix);
            renderState.setTransform(texMatrix);
        }

        // Frame time is computed after latching and before drawing.
        updateFrameTime(timestamp);

        // consumeChanged reports each state change once, so show or hide fires once per change.
        if(effect != null && effect.getState().consumeChanged()) {

            if (effect.getState().isActive()) {

                callback.showMask();

            } else {

                callback.hideMask();
            }
        }

        boolean swapped;

        // While text is visible, the scene with the watermark and then the text are drawn into the
        // offscreen framebuffer, text last so it lies on top. In this branch nothing goes to the
        // encoder and no draw time is recorded.
        if(overlayText.isVisible()) {

            offscreenFramebuffer.bind();

            // set state variables to require offscreen surface
            renderState.setSurface(offscreenFramebuffer);

            GLES20.glClearColor(1f, 1f, 1f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            drawScene(options.drawOverlay);
            overlayText.draw();

            screenFramebuffer.bind();

            // set state variables to require screen framebuffer again
            renderState.setSurface(screenFramebuffer);

            swapped = eglSurface.swapBuffers();

        } else {

            long startAt = System.nanoTime();

            // While recording, this branch draws the frame to both the window and the encoder, and
            // the else branch to the window only, so the encoder gets every other drawn frame.
            if(recording && (!wasRecording)) {

                wasRecording = true;

                recorder.drainVideo();

                // The window copy omits the watermark.
                screenFramebuffer.bind();
                    drawScene(false);
                swapped = eglSurface.swapBuffers();

                // Switches to the encoder surface, whose framebuffer becomes the target.
                recordSurface.makeCurrent();
                {
                    screenFramebuffer.bind();

                    // Clears the whole surface black so the bands outside cropRect stay black.
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    // Viewport and scissor limit drawing to cropRect; the scissor also confines
                    // drawScene's own clear.
                    GLES20.glViewport(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());

                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                        GLES20.glScissor(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());

                        drawScene(options.drawOverlay);

                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

                    // The frame's timestamp becomes the encoded frame's presentation time.
                    recordSurface.setPresentationTime(timestamp);
                    recordSurface.swapBuffers();

                    // Restores the window-sized viewport before switching back to the window
                    // surface.
                    GLES20.glViewport(0, 0, eglSurface.getWidth(), eglSurface.getHeight());

                    eglSurface.makeCurrent();
                }

            } else {

                wasRecording = false;

                screenFramebuffer.bind();
                    drawScene(false);

                swapped = eglSurface.swapBuffers();

                // The encoder is drained even on frames it doesn't receive.
                if(recording) {
                    recorder.drainVideo();
                }
            }

            frameStats.addDrawTime(
                    System.nanoTime() - startAt);
        }

        // A failed swap shuts the pipeline down from inside drawFrame.
        if(!swapped) {

            Log.w("RenderThread", "swapBuffers failed, killing renderer thread");

            shutdown();

        } else {

            // The first successful frame only opens the statistics window.
            if (fpsWindowStart == 0) {

                fpsWindowStart = timestamp;
                frameCounter = 0;
                updateCount = 0;

            } else {

                frameCounter++;

                // statistics are updated every 120 frames
                int FRAME_WINDOW = 120;

                if(frameCounter == FRAME_WINDOW) {

                    long timeElapsed = timestamp - fpsWindowStart;
                    // Frames per second in thousandths: 120 frames over 2e9 ns gives 120*1e12/2e9
                    // = 60000, that is 60 fps. The long factor keeps the product from overflowing
                    // int.
                    int fps = (int) ((FRAME_WINDOW * (1000000000 * 1000L)) / timeElapsed);

                    frameStats.setFps(fps);

                    // Same scale, applied to camera images latched in the window.
                    int updateRate = (int) ((updateCount * (1000000000 * 1000L)) / timeElapsed);
                    frameStats.setCameraFps(updateRate);

                    if(options.logStats) {

                        callback
                                .onStats(frameStats.toString());
                    }

                    fpsWindowStart = timestamp;
                    frameCounter = 0;
                    updateCount = 0;
                }
            }
        }
    }

    private void updateFrameTime(long timestamp) {

        float frameTimeSeconds;

        if(lastFrameNanos >= 0) {

            // Gaps are capped at 200 ms: 33 ms gives 0.033 s, and a 500 ms stall gives 0.2 s.
            long MAX_FRAME_TIME_NANOS = 200000000;
            long frameTimeNanos = Math.min(
                    timestamp - lastFrameNanos,
                    MAX_FRAME_TIME_NANOS);

            frameTimeSeconds = (float) (frameTimeNanos * 0.000000001);

        } else {

            // With no previous frame, 60 fps is assumed.
            frameTimeSeconds = 1f / 60;
        }

        lastFrameNanos = timestamp;

        // update mask
        if(effect != null &&
                faces.size() >= effect.getConfig().getMinFaces()) {

            // Frame time goes to the effect only when enough faces were last tracked, together
            // with the state's stop time for statistics.
            effect
                    .getRenderer().setIntensity(
                            frameTimeSeconds);

            long enterFrameTime = effect
                    .getState().getStopTime();

            frameStats.addEnterFrameTime(enterFrameTime);
        }
    }

    /**
     * Scratch transform filled by latching in drawFrame and handed to shapeRenderer and
     * renderState.
     */
    float[] texMatrix = new float[16];
    private float[] scratchMatrix = new float[16];

    private void drawScene(boolean renderOverlay) {

        // Clear to fully opaque black
        GlUtil.checkError("draw start");
        // Full color mask and depth writes are needed so the clear resets color, alpha and depth.
        GLES20.glColorMask(true, true, true, true);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(true);
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
        GLES20.glClearDepthf(1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The camera background is drawn first, with depth testing off.
        shapeRenderer.bindState(renderState);

        if(effect != null) {

            LayerSet layers = effect.getLayers();
            EffectConfig config = effect.getConfig();

            if(faces.size() >= config.getMinFaces()) {

                /*
                 *  setup color mask
                 */
                GLES20.glColorMask(true, true, true, false);
                // preLayer writes color but not alpha, with culling, depth testing and depth
                // writes off.
                GLES20.glDisable(GLES20.GL_CULL_FACE);
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                GLES20.glDepthMask(false);

                layers
                        .preLayer
                        .bindState(renderState);

                // globalLayer is culled and depth-tested with GL_LESS, and it writes depth.
                GLES20.glEnable(GLES20.GL_CULL_FACE);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                GLES20.glDepthMask(true);
                GLES20.glDepthFunc(GLES20.GL_LESS);

                layers
                        .globalLayer
                        .bindState(renderState);

            // layer draws over everything, without depth testing or depth writes.
            GLES20.glDisable(GLES20.GL_CULL_FACE);
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                GLES20.glDepthMask(false);

                layers
                        .layer
                        .bindState(renderState);
            }

            // Landmark points are drawn for every face when the layers are transparent, whatever
            // the minimum face count.
            if(layers.isTransparent()) {

                for (FaceResult face : faces) {
                    drawLandmarks(face);
                }
            }
        }

        // The watermark is drawn last so it lies over the scene.
        if(renderOverlay) {

            overlayRenderer.bindState(renderState);
        }

        // Alpha writes are turned back on for later clears.
        GLES20.glColorMask(true, true, true, true);

        GlUtil.checkError("glColorMask");
    }

    private void drawLandmarks(FaceResult face) {

        // Each of the 68 points is a 5-wide colored quad at its landmark, so landmarks2d must hold
        // at least 136 floats.
        pointDrawer.setWidth(5.0f);

        if(face != null) {

            float[] landmarks = face.landmarks2d;

            for (int i = 0; i < 68; ++i) {

                float x = landmarks[(i * 2)];
                float y = landmarks[(i * 2) + 1];
                pointDrawer.setOffset(x, y);

                pointDrawer.bindState(renderState);
            }
        }
    }

    /**
     * Draws the current frame into the window's framebuffer, watermark included, and reads it
     * back into the image file path names (PNG for .png, JPEG otherwise); GL rows run bottom-up,
     * so the image is flipped.
     */
    public void takeScreenshot(String path) {

        int width = renderState.getViewportWidth();
        int height = renderState.getViewportHeight();
        // Four bytes per RGBA pixel, so 1080x1920 needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());

        // Drawn into the window's framebuffer but read back before any swap.
        screenFramebuffer.bind();
        drawScene(options.drawOverlay);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1f, -1f);
        Bitmap image = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);

        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 95 applies to JPEG; PNG is lossless.
            image.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            callback.onCaptureFinished();
        } catch (IOException e) {
            callback.onError("cannot write screenshot " + path + ": " + e.getMessage());
        }
        // Both bitmaps are recycled whether or not the write succeeded.
        frame.recycle();
        image.recycle();
    }

    @Override
    public void onFrameAvailable(
            SurfaceTexture surfaceTexture) {

        // Only flags the new image; drawFrame latches it later.
        frameAvailable = true;
    }
}

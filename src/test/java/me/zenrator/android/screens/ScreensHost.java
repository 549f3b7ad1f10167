package me.zenrator.android.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.zenrator.sdk.android.view.CameraView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import unnamed.RenderThread;

/**
 * The host's part for the screens tests: the activities, the preview surface and the main looper.
 * tearDown ends what a test started, so that no activity or fragment of it stays on the bus.
 */
class ScreensHost {
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static final List<CameraView> surfaces = new ArrayList<>();

    /** Call before the activity starts: the device's two cameras, frames at the looper clock's pace. */
    static void setUp() {
        // Unpaused, the Choreographer would run CameraView's self-posting draw loop without end.
        ShadowChoreographer.setPaused(true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    static void tearDown() {
        List<CameraView> views = new ArrayList<>(surfaces);
        List<ActivityController<?>> started = new ArrayList<>(activities);
        surfaces.clear();
        activities.clear();
        for (CameraView view : views) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    static void createSurface(CameraView view) {
        surfaces.add(view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 480);
        }
    }

    /**
     * Draws frames stamped with the real clock, as a display would (the render thread drops the
     * frames the paused Choreographer stamps with the looper's clock as late).
     */
    static void drawFrames(CameraView view, int count) {
        for (int i = 0; i < count; i++) {
            RenderThread renderThread = ReflectionHelpers.getField(view, "renderThread");
            renderThread.getRenderHandler().drawFrame(System.nanoTime());
            idle();
            sleep(30);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The render thread and the requests run for real and hand their results to the main looper. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

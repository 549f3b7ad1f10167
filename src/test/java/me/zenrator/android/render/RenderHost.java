package me.zenrator.android.render;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import me.zenrator.android.LoginActivity;
import me.zenrator.android.R;
import me.zenrator.sdk.android.view.CameraView;
import me.zenrator.sdk.android.view.CameraWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Effect2;
import unnamed.RenderThread;

/**
 * Plays the host for the render tests: a device with a back camera (0) and a front camera (1),
 * the camera permission granted, the login screen started and its 480x640 preview surface
 * created. The render thread runs for real and reports to the main looper.
 */
class RenderHost {
    static final int WIDTH = 480;
    static final int HEIGHT = 640;

    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<LoginActivity> controller;
    final CameraWidget widget;
    final CameraView view;

    RenderHost() {
        this(null);
    }

    /**
     * An effect given here is applied as the favourites list can apply it on a device: once the
     * surface exists, before the camera is open and configured.
     */
    RenderHost(Effect2 effect) {
        // Unpaused, Robolectric's Choreographer runs a callback that re-posts itself every frame
        // (CameraView's draw loop) without end whenever the main looper idles.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        widget = (CameraWidget) controller.get().findViewById(R.id.camera_view);
        view = widget.getCameraView();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        if (effect != null) {
            RenderPreviewTest.apply(this, effect);
        }
        waitFor(() -> camera() != null && shadowOf(camera()).isPreviewing());
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    Camera camera() {
        return ReflectionHelpers.getField(view, "camera");
    }

    RenderThread renderThread() {
        return ReflectionHelpers.getField(view, "renderThread");
    }

    /** One NV21 preview frame of the camera's preview size, delivered as the camera would. */
    void deliverFrame() {
        Camera.Size size = camera().getParameters().getPreviewSize();
        shadowOf(camera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /**
     * Asks the render thread to draw frames stamped with the real clock until the condition holds.
     * (The Choreographer frames the view asks for are stamped with Robolectric's own clock, so the
     * render thread drops them as late.) A frame the render thread gets too late is dropped too.
     */
    void drawUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            renderThread().getRenderHandler().drawFrame(System.nanoTime());
            pause();
        }
    }

    /** Runs the main looper for 10 ms of its clock, then lets the other threads run. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause();
        }
    }
}

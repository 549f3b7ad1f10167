package me.zenrator.android.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import me.zenrator.android.LoginActivity;
import me.zenrator.android.MainActivity;
import me.zenrator.android.R;
import me.zenrator.android.fragment.CameraFragment;
import me.zenrator.android.fragment.FavoriteEffectsFragment;
import me.zenrator.sdk.android.view.CameraView;
import me.zenrator.sdk.android.view.CameraWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppComponent;
import unnamed.RenderThread;

/**
 * Plays the host for the camera screen tests: a device with a back and a front camera; starts the
 * app from the launcher, presses Proceed, creates the preview surface and runs the main looper.
 */
class CameraHost {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Grants the given permissions, then starts the app from the launcher through Proceed. */
    CameraHost(String... granted) {
        // Frames come at the pace of the looper's clock, not all at once while it idles.
        ShadowChoreographer.setPaused(true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(app).grantPermissions(granted);
        start();
    }

    private void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        login.get().findViewById(R.id.button_proceed).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        idle();
        CameraView view = widget().getCameraView();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 480);
        }
        waitFor(() -> list() != null && list().getChildCount() > 1 && widget().getCurrentEffect() != null
                && ReflectionHelpers.getField(view, "camera") != null);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A new process: the activity goes, the application's shared parts are built afresh. */
    void restart() {
        close();
        ReflectionHelpers.setStaticField(AppComponent.class, "instance", null);
        start();
    }

    void close() {
        controller.pause().stop().destroy();
        idle();
    }

    /**
     * Draws frames stamped with the real clock, as a display would (the render thread drops the
     * frames the Choreographer stamps with the looper's clock as late).
     */
    void drawFrames(int count) {
        for (int i = 0; i < count; i++) {
            RenderThread renderThread = ReflectionHelpers.getField(widget().getCameraView(), "renderThread");
            renderThread.getRenderHandler().drawFrame(System.nanoTime());
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    CameraFragment camera() {
        return (CameraFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    FavoriteEffectsFragment favorites() {
        return (FavoriteEffectsFragment) camera().getChildFragmentManager().findFragmentByTag("favoritesFragment");
    }

    CameraWidget widget() {
        return (CameraWidget) main.findViewById(R.id.camera_widget);
    }

    RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.effects_list);
    }

    View item(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The render thread runs for real and hands its results to the main looper. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

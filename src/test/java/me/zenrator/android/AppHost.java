/*
 * A JUnit rule whose before step registers the cameras and starts the server, and whose after step
 * closes everything the test opened. start, createSurface and register record what they open in
 * three lists; close ends surfaces first, then activities, and after also unregisters subscribers
 * and stops the server. Tests drive time by hand: idle advances the main looper, waitFor repeats
 * idle until a condition holds, and drawUntil also pushes render-thread frames. view and widget
 * point at the surface created last, which camera, previewing and renderThread read.
 */
package me.zenrator.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import me.zenrator.sdk.android.view.CameraView;
import me.zenrator.sdk.android.view.CameraWidget;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubs.EffectsServer;
import stubs.HostMediaCodec;
import unnamed.BaseRequest;
import unnamed.FaceEffect;
import unnamed.RenderThread;

/**
 * Plays Robolectric's host part for the tests (a rule): a device with a back camera (0) and a front
 * camera (1), the stand-in effects server behind BaseRequest.BASE_URL, the activities and preview
 * surfaces a test starts, and the main looper. The render thread and the requests run for real and
 * hand their results to the main looper. What a test started ends with it, so that no activity,
 * render thread or subscriber of it stays.
 */
public class AppHost extends ExternalResource {
    /**
     * Every created surface reports this 480x640 size, whatever its layout.
     */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 640;

    public final Application app = RuntimeEnvironment.getApplication();
    public EffectsServer server;
    /** The main screen launch() opened. */
    public MainActivity main;
    /** The preview whose surface the host created last. */
    public CameraWidget widget;
    public CameraView view;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<CameraView> surfaces = new ArrayList<>();
    private final List<Object> subscribers = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // Unpaused, Robolectric's Choreographer runs CameraView's self-posting draw loop without end
        // whenever the main looper idles; paused, frames (and so animations) come at the pace of the
        // looper's clock.
        ShadowChoreographer.setPaused(true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        server = EffectsServer.start(EffectsServer.DEFAULT_ROOT, 0);
        BaseRequest.BASE_URL = server.getUrl();
    }

    @Override
    protected void after() {
        // close runs first, and the server stops last, once nothing the test started remains.
        close();
        for (Object subscriber : subscribers) {
            EventBus.getDefault().unregister(subscriber);
        }
        server.stop();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Ends the preview surfaces and the activities the test started, as leaving the app would. */
    public void close() {
        // Surfaces are destroyed before their activities pause, so surfaceDestroyed runs while the
        // activity still exists.
        for (CameraView surface : surfaces) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        // Clearing lets close run again, and a later launch starts from empty lists.
        surfaces.clear();
        activities.clear();
        // Runs what the teardown posted to the main looper.
        idle();
    }

    /** Registers the subscriber on the bus until the test ends. */
    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
        // Kept so after can unregister it even when the test fails.
        subscribers.add(subscriber);
    }

    /** Starts the activity up to resumed; it ends with the test. */
    public <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup brings the activity to resumed and visible before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller;
    }

    /** Creates the widget's preview surface, as the window would (the fake holder never does). */
    public void createSurface(CameraWidget widget) {
        this.widget = widget;
        // Replaces the previous widget and view, so camera() and the other readers follow the
        // newest surface.
        view = widget.getCameraView();
        surfaces.add(view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // A copy, since a callback may change the holder's list while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
    }

    /**
     * Starts the app from the launcher with the permissions granted and presses Proceed; returns
     * the main screen once its preview runs and its favourites list shows.
     */
    public MainActivity launch(String... granted) {
        // With no arguments nothing new is granted.
        shadowOf(app).grantPermissions(granted);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built directly, not through start, so it is not recorded; it is ended a few lines below
        // instead.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login.get().findViewById(R.id.button_proceed).performClick();
        // Robolectric records the intent that Proceed started without starting it, so MainActivity
        // is started here from that intent.
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        main = start(MainActivity.class, next).get();
        idle();
        createSurface(main.findViewById(R.id.camera_widget));
        // More than one child means at least one favourite beyond the list's first item, which is
        // not a favourite; the widget must also have an effect and the camera must be open.
        waitFor(() -> list() != null && list().getChildCount() > 1 && widget.getCurrentEffect() != null
                && camera() != null);
        return main;
    }

    /**
     * Starts the login screen with the camera granted and its preview running. An effect given
     * (or null) is applied as the favourites list can apply it on a device: once the surface
     * exists, before the camera is open and configured.
     */
    public ActivityController<LoginActivity> startPreview(FaceEffect effect) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A null intent; only CAMERA is granted, so other permissions stay as they were.
        ActivityController<LoginActivity> login = start(LoginActivity.class, null);
        createSurface(login.get().findViewById(R.id.camera_view));
        if (effect != null) {
            apply(effect);
        }
        // Returns only once the camera preview runs, or the 20 s timeout fails the test.
        waitFor(this::previewing);
        return login;
    }

    /** Applies the effect to the preview, as an effects list does. */
    public void apply(FaceEffect effect) {
        // Only getEffect matters here; the navigation calls do nothing, so the effect cannot
        // change through the provider.
        view.setEffectProvider(new CameraView.EffectProvider() {
            public void nextEffect() {}
            public void previousEffect() {}
            public void resumeEffect() {}
            public void pauseEffect() {}
            public FaceEffect getEffect() {
                return effect;
            }
        });
        // Called after the provider is set, so the widget picks up the new effect.
        widget.updateCurrentEffect();
    }

    public Camera camera() {
        // Reads the view's private camera field; null until the camera opens.
        return ReflectionHelpers.getField(view, "camera");
    }

    public boolean previewing() {
        return camera() != null && shadowOf(camera()).isPreviewing();
    }

    public RenderThread renderThread() {
        return ReflectionHelpers.getField(view, "renderThread");
    }

    /** One NV21 preview frame of the camera's preview size, delivered as the camera would. */
    public void deliverFrame() {
        Camera.Size size = camera().getParameters().getPreviewSize();
        // A zero-filled NV21 buffer: width*height luma plus half that for chroma, for example
        // 460800 bytes at 640x480.
        shadowOf(camera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /**
     * Draws frames stamped with the real clock, as a display would, until the condition holds.
     * (The paused Choreographer stamps its frames with the looper's clock, so the render thread
     * drops them as late.) A frame the render thread gets too late is dropped too.
     */
    public void drawUntil(BooleanSupplier condition) {
        waitFor(() -> {
            // The condition is checked before each frame, so no frame is drawn once it holds.
            if (condition.getAsBoolean()) {
                return true;
            }
            // Each pass draws one frame on the render handler with the current real time, then
            // waitFor idles and sleeps.
            renderThread().getRenderHandler().drawFrame(System.nanoTime());
            return false;
        });
    }

    /** Draws while a recording runs until its video encoder has taken that many frames more. */
    public void recordFrames(int count) {
        // Example: with 12 frames queued before and count 3, drawing stops once the encoder has
        // 15.
        int before = HostMediaCodec.framesQueued();
        drawUntil(() -> HostMediaCodec.framesQueued() >= before + count);
    }

    public RecyclerView list() {
        return main.findViewById(R.id.effects_list);
    }

    public View item(int position) {
        return item(list(), position);
    }

    public static View item(RecyclerView list, int position) {
        // The position must have a bound view holder, that is, be laid out on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    public void waitFor(BooleanSupplier condition) {
        // The deadline is real time, 20 s from the call; a condition that already holds returns at
        // once without idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silent early return.
                throw new AssertionError(e);
            }
        }
    }
}

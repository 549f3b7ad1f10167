/*
 * start runs the whole sequence on the test thread, idling the main looper between steps so that
 * work the app posts gets to run. addCamera registers both cameras before launch, surfaces walks
 * the view tree for SurfaceViews once the activity is up, and waitForCamera polls each surface's
 * private camera field until its preview runs. Only a surface with a running camera receives
 * preview frames, and vsync only if it implements Choreographer.FrameCallback.
 */
package me.zenrator.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubs.EffectsServer;
import unnamed.BaseRequest;

/**
 * Starts the app on its host. There is no device here: Robolectric is the host, and this class does
 * only the host's part. It starts the stand-in effects server and points the app's base URL at it,
 * grants the permissions the manifest asks for, gives the device a back and a front camera, launches
 * the launcher activity that the manifest names, creates the preview surfaces, delivers camera
 * preview frames and the display's vsync (stamped with the real clock, as the render thread expects),
 * then writes a PNG of the screen to target/ and prints where.
 *
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Preview frames delivered per camera surface, about 33 ms apart.
     */
    private static final int FRAMES = 10;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        EffectsServer server = EffectsServer.start(EffectsServer.DEFAULT_ROOT, 0);
        // Set before any activity launches, so the app's first requests go to this server.
        BaseRequest.BASE_URL = server.getUrl();
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // The host delivers vsync itself, below: Robolectric's own frames run on its fake clock.
        ShadowChoreographer.setPaused(true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);

        // The package manager resolves the manifest's launcher activity; its class is loaded by
        // name and must be an Activity, or asSubclass throws ClassCastException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getName());
        idle();

        View root = activity.getWindow().getDecorView();
        // Surfaces are handled one at a time in tree order; each is created and gets its frames
        // before the next one.
        for (SurfaceView surface : surfaces(root, new ArrayList<SurfaceView>())) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            // Iterating a copy keeps a callback that registers or removes callbacks from
            // disturbing the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                // The size passed is the view's laid-out size under the w360dp-h640dp-xhdpi
                // configuration.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
                System.out.println("Created the surface of " + surface.getClass().getName() + ", "
                        + surface.getWidth() + "x" + surface.getHeight());
            }
            // Null when the surface has no camera field or its preview has not started within the
            // wait; such a surface gets no frames.
            Camera camera = waitForCamera(surface);
            if (camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                for (int i = 0; i < FRAMES; i++) {
                    // An NV21 frame is width*height luma bytes plus half as many chroma bytes: for
                    // example 640x480 gives 460800 bytes, here all zero.
                    shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                    if (surface instanceof Choreographer.FrameCallback) {
                        ((Choreographer.FrameCallback) surface).doFrame(System.nanoTime());
                    }
                    // Real time must pass between frames because vsync is stamped with
                    // System.nanoTime; 33 ms paces them near 30 per second.
                    Thread.sleep(33);
                    idle();
                }
                System.out.println("Delivered " + FRAMES + " camera frames of " + size.width + "x" + size.height
                        + " to " + surface.getClass().getName());
            }
        }

        // Drawn only after every surface got its frames, at the decor view's laid-out size.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + png);
        server.stop();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static List<SurfaceView> surfaces(View view, List<SurfaceView> found) {
        // Depth-first: a SurfaceView is collected, a ViewGroup is searched child by child, and
        // other views are skipped.
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The camera that the app opened for this surface, once its preview runs. */
    private static Camera waitForCamera(SurfaceView surface) throws InterruptedException {
        // At most 200 tries; each advances the looper clock by 50 ms and sleeps 10 ms of real
        // time, so work on other threads gets real time to finish.
        for (int i = 0; i < 200; i++) {
            idle();
            // hasField guards surfaces whose class has no camera field; they count as having no
            // camera.
            Camera camera = ReflectionHelpers.hasField(surface.getClass(), "camera")
                    ? ReflectionHelpers.<Camera>getField(surface, "camera") : null;
            if (camera != null && shadowOf(camera).isPreviewing()) {
                return camera;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}

/*
 * Robolectric tests for the render thread's rules: late frames are dropped, offscreen targets are
 * freed on resize, an effect applied early is still drawn, and the camera helpers choose preview
 * size, orientation and camera id. Private render-thread fields are read by reflection and polled
 * with waitFor or drawUntil. The last test drives CameraFrameSource on its own: storeFrame takes
 * camera buffers and acquireBuffer hands the newest one to the renderer.
 */
package me.zenrator.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.hardware.Camera;

import java.util.List;
import java.util.Set;

import me.zenrator.android.AppHost;
import me.zenrator.sdk.android.masques.model.Content;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppComponent;
import unnamed.CameraFrameSource;
import unnamed.CameraHelper;
import unnamed.FaceEffect;
import unnamed.FaceTracker;
import unnamed.CameraFrame;
import unnamed.ObjectRegistry;

@RunWith(RobolectricTestRunner.class)
public class RenderRulesTest {
    @Rule
    public final AppHost host = new AppHost();

    /** A frame that reaches the render thread later than a refresh allows is dropped, not drawn. */
    @Test
    public void lateFramesAreDroppedAndFreshOnesDrawn() {
        host.startPreview(null);
        // The count before the call is kept, so the wait below detects one new drop.
        int dropped = ReflectionHelpers.getField(host.renderThread(), "droppedFrames");
        // The frame time given is one second (1e9 ns) in the past, later than any refresh allows.
        host.renderThread().getRenderHandler().drawFrame(System.nanoTime() - 1000000000L);
        host.waitFor(() -> (int) ReflectionHelpers.getField(host.renderThread(), "droppedFrames") > dropped);
        // fpsWindowStart still 0 shows that the late frame was not drawn.
        assertEquals(0L, (long) ReflectionHelpers.getField(host.renderThread(), "fpsWindowStart"));
        // Fresh frames after the drop are drawn normally.
        host.drawUntil(() -> (long) ReflectionHelpers.getField(host.renderThread(), "fpsWindowStart") != 0);
    }

    /** A new surface size (a rotation) frees the offscreen targets of the old one. */
    @Test
    public void resizeFreesTheOldOffscreenTargets() {
        host.startPreview(null);
        Object texture = ReflectionHelpers.getField(host.renderThread(), "offscreenTexture");
        Object framebuffer = ReflectionHelpers.getField(host.renderThread(), "offscreenFramebuffer");
        Object depth = ReflectionHelpers.getField(host.renderThread(), "depthBuffer");
        // Swapping height and width is the resize a rotation produces.
        host.renderThread().getRenderHandler().resizeSurface(PixelFormat.RGBA_8888, AppHost.HEIGHT, AppHost.WIDTH);
        // A new depth buffer object shows the old targets have been replaced.
        host.waitFor(() -> ReflectionHelpers.getField(host.renderThread(), "depthBuffer") != depth);
        Set<?> live = ReflectionHelpers.getField(ObjectRegistry.getInstance(), "objects");
        // The registry's private set holds the live objects; none of the three old targets may
        // remain in it.
        assertFalse(live.contains(texture) || live.contains(framebuffer) || live.contains(depth));
    }

    /**
     * An effect applied once the surface exists and before the camera is configured (the
     * favourites list can apply its first one then) is drawn with the faces once the camera runs.
     */
    @Test
    public void effectAppliedBeforeTheCameraIsConfiguredIsDrawn() {
        Content content = new Content();
        content.setFilter_id("face_paint");
        FaceEffect effect = AppComponent.getInstance(host.app).getFilterManager().createFilter(content, host.app);
        // The effect goes to startPreview, so it is applied once the surface exists and before the
        // camera runs.
        host.startPreview(effect);
        host.deliverFrame();
        // A non-empty face list on the render thread shows the early effect receives tracked
        // faces.
        host.drawUntil(() -> !((List<?>) ReflectionHelpers.getField(host.renderThread(), "faces")).isEmpty());
    }

    /** The preview size: the exact one, else the largest that fits; the host's cameras' orientation. */
    @Test
    public void previewSizeChoiceAndDisplayOrientation() {
        Camera.Parameters params = Camera.open(0).getParameters(); // 320x240 and 640x480
        // An exact 640x480 match is chosen and also written into the parameters, as the next check
        // shows.
        assertEquals(640, CameraHelper.choosePreviewSize(params, 640, 480).width);
        assertEquals(640, params.getPreviewSize().width);
        // 400x300 matches nothing, so the largest size that fits, 320x240, is chosen and set.
        assertEquals(320, CameraHelper.choosePreviewSize(params, 400, 300).width);
        assertEquals(240, params.getPreviewSize().height);

        // With camera 0 the result is 90 for 0 and 0 for 90; with camera 1 it is 90 for 0 and 270
        // for 180.
        assertEquals(90, CameraHelper.getDisplayOrientation(0, 0));
        assertEquals(0, CameraHelper.getDisplayOrientation(0, 90));
        assertEquals(90, CameraHelper.getDisplayOrientation(1, 0));
        assertEquals(270, CameraHelper.getDisplayOrientation(1, 180));
        assertEquals(1, CameraHelper.findCameraId(true));
        assertEquals(0, CameraHelper.findCameraId(false));
    }

    /** The render thread takes the newest complete camera frame, and each frame only once. */
    @Test
    public void frameSourceHandsOverTheNewestFrameOnce() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as front-facing so that the source is configured for a front
        // camera.
        ShadowCamera.addCameraInfo(0, front);
        Camera camera = Camera.open(0);
        CameraFrameSource source = new CameraFrameSource(null, new FaceTracker());
        source.configure(host.app, camera, 0);

        // One 640x480 YUV 4:2:0 frame: 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        frame[0] = 1;
        source.storeFrame(frame);
        frame[0] = 2;
        // The same array is stored twice, and only the second store's contents may be handed over.
        source.storeFrame(frame);
        CameraFrame newest = source.acquireBuffer();
        assertTrue(newest.locked);
        assertEquals(2, newest.data[0]);
        // The sequence counts stores, so two stores give 2.
        assertEquals(2, newest.sequence);
        CameraFrame again = source.acquireBuffer();
        assertSame(newest, again);
        // Asking again with no new frame returns the same buffer unlocked, so it is not treated as
        // a new frame.
        assertFalse(again.locked);

        frame[0] = 3;
        source.storeFrame(frame);
        // A new store makes a new frame available.
        assertEquals(3, source.acquireBuffer().data[0]);
    }
}

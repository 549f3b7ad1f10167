/*
 * Robolectric tests that run the preview from surface to drawn frames: the render thread starts,
 * the camera opens, camera frames are tracked and handed to an applied effect, and pausing,
 * resuming and switching cameras reopen the camera. RecordingEffect is applied through AppHost and
 * only stores the faces the render thread passes to its renderer. Progress is read from private
 * render-thread fields by reflection, and drawUntil keeps drawing until a condition holds.
 */
package me.zenrator.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import me.zenrator.android.AppHost;
import me.zenrator.android.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FaceEffect;
import unnamed.EffectRenderer;
import unnamed.FaceResult;

@RunWith(RobolectricTestRunner.class)
public class RenderPreviewTest {
    @Rule
    public final AppHost host = new AppHost();

    /** An applied effect that keeps the faces the render thread hands it. */
    static class RecordingEffect extends FaceEffect {
        /**
         * The list is filled on the render thread and read by the test, so both sides lock on it.
         */
        final List<FaceResult> faces = new ArrayList<>();

        RecordingEffect() {
            // Setting both minimum and maximum to 1 makes the effect ask for exactly one face.
            getConfig().setMinFaces(1);
            getConfig().setMaxFaces(1);
        }

        @Override
        protected EffectRenderer createRenderer() {
            return new EffectRenderer() {
                @Override
                public void setIntensity(float value) {
                }

                @Override
                public void setFaces(List<FaceResult> found) {
                    synchronized (faces) {
                        faces.addAll(found);
                    }
                }
            };
        }
    }

    /** The login screen's preview: surface, render thread, camera, tracker, drawing, pause/resume. */
    @Test
    public void loginPreviewRunsFromSurfaceToDrawnFrames() {
        ActivityController<LoginActivity> login = host.startPreview(null);
        assertTrue(host.renderThread().isAlive());
        assertNotNull(host.renderThread().getRenderHandler());
        // The login preview opens camera 1, which the host has as the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = host.camera();

        // Frames go through the camera's callback into the frame source, and the render thread
        // takes the newest one each frame.
        host.deliverFrame();
        // fpsWindowStart leaves 0 once the first frame has been drawn.
        host.drawUntil(() -> (long) ReflectionHelpers.getField(host.renderThread(), "fpsWindowStart") != 0);
        host.deliverFrame();
        // frameIndex reaching 2 shows that the second delivered frame was drawn as well.
        host.drawUntil(() -> (int) ReflectionHelpers.getField(host.renderThread(), "frameIndex") == 2);

        // With an effect applied, the tracker finds the face in each new frame and the effect
        // receives it.
        RecordingEffect effect = new RecordingEffect();
        host.apply(effect);
        host.deliverFrame();
        host.drawUntil(() -> {
            synchronized (effect.faces) {
                return !effect.faces.isEmpty();
            }
        });
        FaceResult face = effect.faces.get(0);
        // The tracker reports full confidence for the face in the delivered frame.
        assertEquals(1.0f, face.confidence, 0f);
        // Index 14 of the column-major 4x4 transform is its z translation, which must be positive.
        assertTrue(face.transform[14] > 0);

        login.pause();
        // Pausing must release the camera, so another screen can open it.
        assertTrue(shadowOf(camera).isReleased());
        login.resume();
        // Resume opens a new camera object and restarts its preview.
        assertNotSame(camera, host.camera());
        assertTrue(shadowOf(host.camera()).isPreviewing());
    }

    /** Switching front/back re-opens the other camera, and its frames reach the tracker. */
    @Test
    public void switchingCameraReopensTheOtherOne() {
        host.startPreview(null);
        Camera front = host.camera();
        RecordingEffect effect = new RecordingEffect();
        host.apply(effect);

        // false asks for the back camera; the call returns true once the switch succeeds.
        assertTrue(host.view.startCamera(false));
        assertTrue(shadowOf(front).isReleased());
        // The back camera has id 0 in the host.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(host.view.isUseFrontCamera());
        assertTrue(shadowOf(host.camera()).isPreviewing());

        host.deliverFrame();
        // Faces reaching the effect show that the new camera's frames feed the tracker.
        host.drawUntil(() -> {
            synchronized (effect.faces) {
                return !effect.faces.isEmpty();
            }
        });
    }
}

/*
 * Robolectric tests that drive the effects engine the way the render thread does. An effect is
 * built by id through the app's filter manager and initialized, and its three layers are attached
 * to a fresh mask group. Faces and frame times are then pushed through updateLandmarks, setFaces
 * and setIntensity, and the config's effect type shows which script hook ran last. apply must run
 * before any landmark update, because it attaches the layers the group updates. download copies
 * the built-in party_hat assets under a new id so a test sees a downloaded effect. Favourites are
 * read back through a wrapper context that stands for a new process.
 */
package me.zenrator.android.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.opengl.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.zenrator.sdk.android.masques.model.Content;
import me.zenrator.sdk.android.shape.constant.RenderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppComponent;
import unnamed.BaseRenderer;
import unnamed.RenderState;
import unnamed.DeviceConfig;
import unnamed.FaceEffect;
import unnamed.FaceResult;
import unnamed.FileBufferFactory;
import unnamed.FileHelper;
import unnamed.FilterManager;
import unnamed.InfoMessage;
import unnamed.LayerSet;
import unnamed.MeshBuffers;
import unnamed.RenderContext;
import unnamed.RenderGroup;
import unnamed.TexturedQuadRenderer;
import unnamed.TexturedRenderer;

/** The effects engine jobs: applying the built-in effects and keeping favourites. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sceneEffectBuildsItsLayersAndRunsItsScriptHooks() throws Exception {
        // createFilter gives the manager a Content holding only the filter id, so the built-in
        // party_hat is resolved from that id alone.
        FaceEffect effect = createFilter(AppComponent.getInstance(app).getFilterManager(), "party_hat");
        RenderGroup maskState = apply(effect);
        assertEquals("Party hat", effect.getConfig().getTitle());
        // init created the script's sticker, initScene showed its hint
        assertTrue(effect.getState().getObjects().keySet().containsAll(Arrays.asList("face", "hat", "spinner", "sticker")));
        // SECOND_FACE right after apply comes from initScene, before any face has been seen.
        assertEquals(InfoMessage.SECOND_FACE, effect.getConfig().getEffectType());
        BaseRenderer face = effect.getState().getObjects().get("face");
        // The empty list is checked first so that the later isReady proves readiness comes from a
        // real face's landmarks and not from initialization.
        maskState.updateLandmarks(Collections.<FaceResult>emptyList());
        assertFalse(face.isReady());

        // a frame as RenderThread drives it: faces, then the frame time
        List<FaceResult> faces = Collections.singletonList(face());
        // The group gets the landmarks before the renderer gets the faces, matching the order a
        // live frame uses; the hook reacting to the face sets OPEN_MOUTH.
        maskState.updateLandmarks(faces);
        effect.getRenderer().setFaces(faces);
        assertTrue(face.isReady());
        assertEquals(InfoMessage.OPEN_MOUTH, effect.getConfig().getEffectType());
        // 1f / 30 is one frame at 30 fps, about 0.033 s; after it onEnterFrame has run and the
        // type reads GIVE_A_KISS.
        effect.getRenderer().setIntensity(1f / 30);
        assertEquals(InfoMessage.GIVE_A_KISS, effect.getConfig().getEffectType());
        maskState.bindState(state());
        // the rotation started by onEnterFrame ends on the next frame and reaches onEvent
        Thread.sleep(5);
        // The same faces again make the next frame, which lets the finished rotation reach onEvent
        // and turn the type to SHAKE_HEAD.
        effect.getRenderer().setFaces(faces);
        assertEquals(InfoMessage.SHAKE_HEAD, effect.getConfig().getEffectType());

        // reset must clear both the hint (back to NONE) and every object the script and scene
        // created.
        effect.reset();
        assertEquals(InfoMessage.NONE, effect.getConfig().getEffectType());
        assertTrue(effect.getState().getObjects().isEmpty());
    }

    @Test
    public void editorEffectBuildsItsRenderers() {
        FaceEffect effect = createFilter(AppComponent.getInstance(app).getFilterManager(), "face_paint");
        RenderGroup maskState = apply(effect);
        BaseRenderer face = effect.getState().getObjects().get("paintedFace");
        // face_paint is an editor effect: its node is a textured renderer whose program blends as
        // paint and has a texture bound in unit 0.
        assertTrue(face instanceof TexturedRenderer);
        assertEquals(RenderType.Blend_Paint, face.getProgram().getRenderType());
        assertNotNull(face.getProgram().getTexture(0));
        // An editor effect's layers use the high-poly face mesh.
        assertTrue(effect.getLayers().isHighPoly());
        maskState.updateLandmarks(Collections.<FaceResult>emptyList());
        assertFalse(face.isReady());
        maskState.updateLandmarks(Collections.singletonList(face()));
        // Here bindState comes between the landmarks and the readiness check, as a drawn frame
        // would do it.
        maskState.bindState(state());
        assertTrue(face.isReady());
    }

    /** Nodes on the pre layer: a texture square is drawn from it once, a node without a type is skipped. */
    @Test
    public void preLayerNodesAreAddedOnce() throws Exception {
        // The copy of party_hat gives the effect its images; the scene file is then overwritten
        // with just the two nodes under test.
        download("pre_hat");
        try (PrintWriter out = new PrintWriter(new File(FileHelper.getDataDir(app), "masques/pre_hat/scene.json"))) {
            out.print("{\"scene\": {\"nodes\": [{\"name\": \"hat\", \"type\": \"texture_square\", \"image\": \"hat.png\","
                    + " \"layer\": \"prelayer2d\", \"sizeX\": 0.3, \"sizeY\": 0.3}, {\"name\": \"note\", \"layer\": \"prelayer2d\"}]}}");
        }
        FaceEffect effect = createFilter(AppComponent.getInstance(app).getFilterManager(), "pre_hat");
        apply(effect);
        // The layer's children list is private, so it is read by reflection; a size of 1 means the
        // texture square was added once and the typeless note was skipped.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(effect.getLayers().preLayer, "children")).size());
    }

    /** A downloaded effect's mesh with more corners than a signed short holds loads whole. */
    @Test
    public void largeMeshLoadsWhole() throws Exception {
        File obj = new File(app.getCacheDir(), "large.obj");
        try (PrintWriter out = new PrintWriter(obj)) {
            // 33000 vertices are more than the 32767 a signed short holds; each vertex's x equals
            // its index, so any position can be checked by value.
            for (int i = 0; i < 33000; i++) out.println("v " + i + " 0 0");
            // Faces start at i = 1, 4, ..., 32998, which gives 11000 triangles; the last one uses
            // 1-based vertices 32998 to 33000, so the final vertex is referenced.
            for (int i = 1; i < 33000; i += 3) out.println("f " + i + " " + (i + 1) + " " + (i + 2));
        }
        MeshBuffers mesh = new FileBufferFactory(obj.getPath(), false).create(app, new DeviceConfig());
        assertEquals(11000, mesh.getTriangleCount());
        // Each position takes three 4-byte floats, or 12 bytes, so the last vertex's x sits at
        // byte 32999 * 12 = 395988 and must read 32999; a wrapped index would put a different
        // value there.
        assertEquals(32999f, mesh.getPositionStream().getBuffer().getFloat(32999 * 12), 0);
    }

    @Test
    public void favouritesAreStoredAndReadBackAfterRestart() throws Exception {
        FilterManager filters = AppComponent.getInstance(app).getFilterManager();
        // the built-ins start as favourites; a downloaded effect is marked, a built-in unmarked
        assertEquals(2, filters.getActiveFilters().size());
        Content downloaded = download("hat_copy");
        // The downloaded content is first stored under a category, so the manager knows it before
        // saveEffect marks it.
        filters.saveCategoryContents("fun", Collections.singletonList(downloaded));
        filters.saveEffect(filters.createFilter(downloaded, app));
        filters.removeFilter(createFilter(filters, "face_paint"));

        // A new component is built for the wrapper, and the assertion on the next line proves the
        // favourites below are read from storage rather than from memory.
        FilterManager restarted = AppComponent.getInstance(new RestartedApp(app)).getFilterManager();
        assertTrue(restarted != filters);
        List<FaceEffect> favourites = restarted.getActiveFilters();
        // The newly saved download comes first in the restored list and is enabled.
        assertEquals("hat_copy", favourites.get(0).getFilterId());
        assertTrue(favourites.get(0).getConfig().isEnabled());
        assertTrue(restarted.isActive("party_hat"));
        assertFalse(restarted.isActive("face_paint"));
    }

    private static FaceEffect createFilter(FilterManager filters, String id) {
        Content content = new Content();
        content.setFilter_id(id);
        return filters.createFilter(content, RuntimeEnvironment.getApplication());
    }

    /** What RenderThread.setEffect does with an effect, on a prepared mask group. */
    private RenderGroup apply(FaceEffect effect) {
        // Every call gets a new group, so tests share no scene graph.
        RenderGroup maskState = new RenderGroup();
        maskState.setup(app);
        DeviceConfig config = new DeviceConfig();
        // initialize must run before getLayers, because it builds the layers that are attached
        // next.
        effect.initialize(app, config);
        LayerSet layers = effect.getLayers();
        // The pre, global and main layers are added in this order, which is their order under the
        // group.
        maskState.addChild(layers.preLayer);
        maskState.addChild(layers.globalLayer);
        maskState.addChild(layers.layer);
        // The output target and the later bindState calls use the same 640x480 state.
        effect.setOutputTarget(new RenderContext(new TexturedQuadRenderer(config), state()));
        return maskState;
    }

    private static RenderState state() {
        return new RenderState(640, 480, 640, 480, 0);
    }

    private static FaceResult face() {
        FaceResult face = new FaceResult();
        // The identity transform puts the face at the origin with no rotation; the timestamp is
        // set to 1 rather than left at 0.
        Matrix.setIdentityM(face.transform, 0);
        face.timestamp = 1;
        return face;
    }

    /** Unpacks a copy of the built-in scene effect as a download leaves it. */
    private Content download(String id) throws Exception {
        File folder = new File(FileHelper.getDataDir(app), "masques/" + id);
        folder.mkdirs();
        // Every file listed in the built-in effect's asset folder is copied into the download
        // folder.
        for (String name : app.getAssets().list("masques/party_hat")) {
            try (InputStream in = app.getAssets().open("masques/party_hat/" + name);
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream; only the n bytes actually read are written.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
        }
        Content content = new Content();
        content.setFilter_id(id);
        content.setTitle("Hat copy");
        // A version of 1 marks the content as a downloaded release.
        content.setEffect_version(1);
        return content;
    }

    /** The same application files seen by a new process. */
    private static class RestartedApp extends ContextWrapper {
        RestartedApp(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            // Returning itself rather than the base's application lets AppComponent see a
            // different application context while every file still comes from the same base.
            return this;
        }
    }
}

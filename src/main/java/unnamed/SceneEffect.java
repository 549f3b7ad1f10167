/*
 * Builds a face effect from a scene.json description. The scene is loaded either in the background
 * by the folder constructor or on demand in initialize, filling the config's face limits, preview,
 * version and title. initialize turns each scene node into a renderer, sorts it into face, mesh,
 * pre-layer or foreground lists, registers it and any animator in the shared state, then hands
 * script sources to the effect script. setOutputTarget binds each renderer to the target and
 * attaches the lists to the layer set in order.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.zenrator.sdk.android.masques.model.Content;
import me.zenrator.sdk.android.masques.model.Effect;
import me.zenrator.sdk.android.masques.model.Node;
import me.zenrator.sdk.android.masques.model.Scene;
import me.zenrator.sdk.android.masques.model.Script;
import me.zenrator.sdk.android.masques.model.Type;

public class SceneEffect extends BaseEffect {

    /**
     * Volatile because the loader thread writes it while other threads read it after the wait or
     * in initialize.
     */
    private volatile Effect effect;
    private Fence loader;
    private List<BaseRenderer> renderables = new ArrayList<BaseRenderer>();
    private List<ColorMaskRenderer> meshes = new ArrayList<ColorMaskRenderer>();
    private List<RenderStage> preLayers = new ArrayList<RenderStage>();
    private List<TexturedQuadRenderer> foregroundLayers = new ArrayList<TexturedQuadRenderer>();

    /**
     * Starts loading scene.json at once and waits on the fence before setting the filter ID, so
     * the config is normally filled when the constructor returns, unless the bounded wait runs out
     * first.
     */
    public SceneEffect(Context context, String folder, String filterId, boolean fromAssets) {
        loader = new BlockingFence(folder);
        getConfig().init(context, folder, fromAssets);
        this.loadInBackground();
        getConfig().setFilterId(filterId);
    }

    /**
     * Fills the config from the content record alone and loads no scene file; initialize loads it
     * later. The face limits are overwritten only by positive values, so 0 keeps the config's
     * current ones.
     */
    public SceneEffect(Context context, Content content, boolean fromAssets) {
        String folder = content.getEffect_asset_folder() + "/";
        EffectConfig config = getConfig();
        config.init(context, folder, fromAssets);
        config.setEffectType(content.getEffectType());
        config.setVariant(ImageSource.create(config.getModelPath() + content.getImage_url(), fromAssets));
        config.setEffectTypeName(content.getInfo_message_type());
        if (content.getMax_faces_support() > 0) {
            config.setMaxFaces(content.getMax_faces_support());
        }
        if (content.getMin_faces_support() > 0) {
            config.setMinFaces(content.getMin_faces_support());
        }
        config.setFilterId(content.getFilter_id());
        config.setTitle(content.getTitle());
    }

    private void loadInBackground() {
        // signal follows loading whether or not a scene was found; if loading throws, signal is
        // skipped and only the await limit releases the caller.
        new Thread() {
            @Override
            public void run() {
                loadSceneMetadata();
                loader.signal();
            }
        }.start();
        loader.await(10000L);
    }

    private void loadSceneMetadata() {
        if (isLocal()) {
            effect = MasquesHelper.loadEffectFromAssets(getPath() + "scene.json", getContext());
        } else {
            effect = MasquesHelper.loadEffectFromFile(getPath() + "scene.json");
        }
        // A null result leaves the config untouched, and initialize tries loading again.
        if (effect != null) {
            getConfig().setEffectTypeName(effect.getInfo_message_type());
            EffectConfig config = getConfig();
            if (effect.getMin_faces_support() > 0) {
                config.setMinFaces(effect.getMin_faces_support());
            }
            if (effect.getMax_faces_support() > 0) {
                config.setMaxFaces(effect.getMax_faces_support());
            }
            if (effect.getMetadata() != null) {
                // The preview path is joined to the effect path and resolved from assets or file
                // by the config's source flag.
                config.setVariant(ImageSource.create(getPath() + effect.getMetadata().getPreview(), config.isLocal()));
                config.setVersion(effect.getMetadata().getVersion());
                config.setTitle(effect.getMetadata().getTitle());
            }
        }
    }

    @Override
    public void initialize(Context context, DeviceConfig config) {
        super.initialize(context, config);
        renderables.clear();
        meshes.clear();
        preLayers.clear();
        foregroundLayers.clear();
        // Loads on this thread when no background load has produced a scene, as with the content
        // constructor.
        if (effect == null) loadSceneMetadata();
        if (effect != null) {
            Scene scene = effect.getScene();
            if (scene.getVideo_render_type() != null) {
                this.getLayers().setRenderType(scene.getVideo_render_type());
            }
            // create renderers for object nodes
            if (scene.getNodes() != null) {
                for (Node node : scene.getNodes()) {
                    RenderStage renderer = null;
                    // The four face mask types share one factory, while square, texture square and
                    // mesh each have their own.
                    if (Type.facemask == node.getType() || Type.facemasklight == node.getType() || Type.facemaskdisplace == node.getType() || Type.facemasksmooth == node.getType()) {
                        renderer = createFaceRenderer(node, context, config);
                    } else if (Type.square == node.getType()) {
                        renderer = createSquareRenderer(node, context, config);
                    } else if (Type.texture_square == node.getType()) {
                        renderer = createTextureSquareRenderer(node, context, config);
                    } else if (Type.mesh == node.getType()) {
                        renderer = createMeshRenderer(node, context, config);
                    }
                    // Squares place themselves, and a node of no known type has no renderer.
                    if (renderer != null && !preLayers.contains(renderer) && node.getLayer() != null && "prelayer2d".equals(node.getLayer())) {
                        preLayers.add(renderer);
                    }
                }
            }

            // Scripts load only after every node is registered in the state.
            loadScripts();
        }
    }

    /**
     * Every face node writes the high-poly flag, so the last face node decides it. Only follow
     * animations are created here, the plain follow token or one with a face index; stick tokens,
     * which createAnimator handles for meshes, give faces no animation.
     */
    private RenderStage createFaceRenderer(Node node, Context context, DeviceConfig config) {
        LandmarkRenderer faceRenderer = NodeFactory.createBlendedMesh(node, context, config, getModelPath(), effect, isLocal());
        getLayers().setHighPoly(node.getHigh_poly());
        renderables.add(faceRenderer);
        EffectState state = getState();
        state.putObject(node.getName(), faceRenderer);
        if (node.getName() != null && node.getAnimation() != null) {
            if (TrackingTokens.isFollowToken(node.getAnimation())) {
                state.putAnimation(node.getName(), new TransformEffect(faceRenderer, node.getName()));
            } else if (TrackingTokens.hasFollowPrefix(node.getAnimation())) {
                int faceIndex = TrackingTokens.parseFollowIndex(node.getAnimation());
                state.putAnimation(node.getName(), new TransformEffect(faceRenderer, node.getName(), faceIndex));
            }
        }

        return faceRenderer;
    }

    /**
     * Plain quad. The node's is_foreground flag alone decides between the foreground list and
     * preLayers. A node without an image gets no texture.
     */
    private RenderStage createSquareRenderer(Node node, Context context, DeviceConfig config) {
        TexturedQuadRenderer renderer = new TexturedQuadRenderer(config);
        if (node.getImage() != null) {
            Texture image = MasquesHelper.createImageTexture(context, node.getImage(), getModelPath(), effect, isLocal());
            renderer.getProgram().setTexture(image);
        }
        if (node.getRender_type() != null) {
            renderer.getProgram().setRenderType(node.getRender_type());
        }
        renderer.getProgram().setOpacity(node.getOpacity());
        if (node.getIs_foreground()) {
            foregroundLayers.add(renderer);
        } else {
            preLayers.add(renderer);
        }
        getState().putObject(node.getName(), renderer);
        return renderer;
    }

    /**
     * Goes to preLayers only for "prelayer2d". Every other layer value, including null, goes to the
     * foreground.
     */
    private RenderStage createTextureSquareRenderer(Node node, Context context, DeviceConfig config) {
        TransformedQuadRenderer sprite = NodeFactory.createSpriteLayer(node, context, config, getModelPath(), effect, isLocal());
        if (node.getLayer() != null && "prelayer2d".equals(node.getLayer())) {
            preLayers.add(sprite);
        } else {
            foregroundLayers.add(sprite);
        }
        getState().putObject(node.getName(), sprite);
        return sprite;
    }

    /**
     * Every mesh is registered by name; an animator is added only when the node has both a name
     * and an animation and createAnimator recognizes the token.
     */
    private RenderStage createMeshRenderer(Node node, Context context, DeviceConfig config) {
        ColorMaskRenderer mesh = NodeFactory.createMesh(node, context, config, getModelPath(), effect, isLocal());
        meshes.add(mesh);
        getState().putObject(node.getName(), mesh);
        if (node.getName() != null && node.getAnimation() != null) {
            TransformEffect animator = NodeFactory.createAnimator(node, mesh);
            if (animator != null) {
                getState().putAnimation(node.getName(), animator);
            }
        }
        return mesh;
    }

    /**
     * Each renderer is bound to the target on its own before it joins its layer: pre-layer stages
     * first, then face renderers and meshes in the global layer, then foreground quads. super runs
     * first, which starts the effect script in BaseEffect.
     */
    @Override
    public void setOutputTarget(RenderContext target) {
        super.setOutputTarget(target);
        for (RenderStage surface : preLayers) {
            surface.bindContext(target);
            getLayers().preLayer.addChild(surface);
        }
        for (BaseRenderer surface : renderables) {
            surface.bindContext(target);
            getLayers().globalLayer.addChild(surface);
        }
        for (ColorMaskRenderer surface : meshes) {
            surface.bindContext(target);
            getLayers().globalLayer.addChild(surface);
        }
        for (TexturedQuadRenderer surface : foregroundLayers) {
            surface.bindContext(target);
            getLayers().layer.addChild(surface);
        }
    }

    /**
     * Reads every script in list order into one array, from assets or files by isLocal, and passes
     * them together to the effect script. Any exception from reading or loading is logged and
     * skips the remaining steps; an empty or absent script list does nothing.
     */
    private void loadScripts() {
        if (effect != null && effect.getScripts() != null && effect.getScripts().size() > 0) {
            try {
                List<Script> scripts = effect.getScripts();
                String texts[] = new String[scripts.size()];
                int i = 0;
                for (Script element : scripts) {
                    String text = isLocal() ?
                            FileHelper.readAssetText(getContext(), getPath() + element.getName()) :
                            FileHelper.readFileText(getPath() + element.getName());
                    texts[i] = text;
                    i++;
                }
                getEffectScript().loadScripts(texts);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AssetEffect", "failed to load script");
            }
        }
    }
}

package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.zenrator.sdk.android.masques.model.Content;

/**
 * Effect built from an editor main.json. Only PropertyBinding children of the tree's root get
 * renderers.
 */
public class EditorEffect extends BaseEffect {

    private EditorSceneFile sceneFile;
    private EffectTree editorData;
    private List<BaseRenderer> renderables = new ArrayList<BaseRenderer>();
    private List<ColorMaskRenderer> meshes = new ArrayList<ColorMaskRenderer>();
    private List<TexturedQuadRenderer> foregroundLayers = new ArrayList<TexturedQuadRenderer>();
    private List<TexturedQuadRenderer> layers3 = new ArrayList<TexturedQuadRenderer>();
    private ImageTexture2.TextureLocation textureProvider;

    /**
     * Does not read main.json. The scene is loaded on the first initialize.
     */
    public EditorEffect(Context context, Content content, boolean fromAssets) {
        String folder = content.getEffect_asset_folder() + "/";
        getConfig().init(context, folder, fromAssets);
        getConfig().setEffectType(content.getEffectType());
        getConfig().setFilterId(content.getFilter_id());
        textureProvider = createTextureProvider();
    }

    @Override
    public void initialize(Context context, DeviceConfig config) {
        super.initialize(context, config);
        renderables.clear();
        meshes.clear();
        foregroundLayers.clear();
        layers3.clear();
        // Loaded once and kept across initialize calls. Only the renderers are rebuilt.
        if (sceneFile == null) loadEditorScene();
        if (sceneFile != null) {
            List<TreeNode> children = editorData.getRoot().getChildren();
            for (TreeNode child : children) {
                // only property bindings get renderers
                if (child instanceof PropertyBinding) {
                    PropertyBinding property = (PropertyBinding) child;
                    // Every binding overwrites this setting, so the last binding decides it.
                    getLayers().setHighPoly(EffectFactory.isEnhanced(property));
                    // get a suitable renderer instance
                    LandmarkRenderer renderer = EffectFactory.createEffectRenderer(property, config);
                    Effect3 effect = editorData.findEffect(property.getValue());
                    // When the binding's value names no effect, the renderer is still added, just
                    // unconfigured.
                    if (effect != null) {
                        RenderNode node = EffectFactory.createRenderNode(textureProvider, effect);
                        renderer.configure(node);
                    }
                    renderables.add(renderer);
                    // Registered under the child's name, which is the key the state looks it up
                    // by.
                    getState().putTexture(child.getName(), renderer);
                }
            }
        }
    }

    private void loadEditorScene() {
        if (isLocal()) {
            sceneFile = EditorEffectHelper.loadEffectFromAssets(getModelPath() + "main.json", getContext());
        } else {
            sceneFile = EditorEffectHelper.loadEffect(getModelPath() + "main.json");
        }
        editorData = EffectTreeBuilder.build(sceneFile);
    }

    @Override
    public void setOutputTarget(RenderContext target) {
        super.setOutputTarget(target);
        // foregroundLayers go to the pre layer and layers3 to the foreground. The whole layer set
        // is bound once, after all additions.
        for(TexturedQuadRenderer surface : foregroundLayers) {
            getLayers().preLayer.add(surface);
        }
        for(BaseRenderer surface : renderables) {
            getLayers().sceneLayer.add(surface);
        }
        for(ColorMaskRenderer surface : meshes) {
            getLayers().sceneLayer.add(surface);
        }
        for(TexturedQuadRenderer surface : layers3) {
            getLayers().foregroundLayer.add(surface);
        }
        getLayers().bindContext(target);
    }

    /**
     * Reads the config on every call instead of capturing values, so later config changes are
     * seen.
     */
    private ImageTexture2.TextureLocation createTextureProvider() {
        return new ImageTexture2.TextureLocation() {
            @Override
            public String getPath() {
                return getConfig().getModelPath();
            }

            @Override
            public boolean isFromAssets() {
                return getConfig().isLocal();
            }

            @Override
            public Context getContext() {
                return getConfig().getContext();
            }
        };
    }
}

/*
 * Builds a face effect from an editor document: main.json is read from assets or from a file,
 * converted to a document model, and each face child of its scene becomes a renderer whose program
 * comes from its named material. initialize clears the renderer lists, loads the document only
 * when none is held yet, and registers each face renderer in the shared state by name.
 * setOutputTarget then attaches the lists to the layer set and binds that set to the target.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.zenrator.sdk.android.masques.editormodel.MQDocumentModel;
import me.zenrator.sdk.android.masques.editormodel.MQFaceModelBase;
import me.zenrator.sdk.android.masques.editormodel.MQMaterialModelBase;
import me.zenrator.sdk.android.masques.editormodel.base.MQDataModel;
import me.zenrator.sdk.android.masques.editormodel.parse.EditorEffectNode;
import me.zenrator.sdk.android.masques.editormodel.parse.MQDataModelConverter;
import me.zenrator.sdk.android.masques.model.Content;

/**
 * Effect built from an editor main.json. Only face children of the document's scene get
 * renderers.
 */
public class EditorEffect extends BaseEffect {

    private EditorEffectNode sceneFile;
    private MQDocumentModel editorData;
    private List<BaseRenderer> renderables = new ArrayList<BaseRenderer>();
    private List<ColorMaskRenderer> meshes = new ArrayList<ColorMaskRenderer>();
    private List<TexturedQuadRenderer> preLayers = new ArrayList<TexturedQuadRenderer>();
    private List<TexturedQuadRenderer> foregroundLayers = new ArrayList<TexturedQuadRenderer>();
    private ImageFileTexture.TextureLocation textureProvider;

    /**
     * The content's folder gets a trailing slash before it goes to the config; the effect type and
     * filter ID come from the same content record.
     */
    public EditorEffect(Context context, Content content, boolean fromAssets) {
        String folder = content.getEffect_asset_folder() + "/";
        getConfig().init(context, folder, fromAssets);
        getConfig().setEffectType(content.getEffectType());
        getConfig().setFilterId(content.getFilter_id());
        // Created once here; its getters read the config on every call, so they return whatever
        // path, source and context the config holds when a texture asks.
        textureProvider = createTextureProvider();
    }

    @Override
    public void initialize(Context context, DeviceConfig config) {
        super.initialize(context, config);
        renderables.clear();
        meshes.clear();
        preLayers.clear();
        foregroundLayers.clear();
        // The document is loaded only once; later initialize calls rebuild the renderers from the
        // document already held.
        if (sceneFile == null) loadEditorScene();
        // If loading produced no scene file, the effect gets no renderers.
        if (sceneFile != null) {
            List<MQDataModel> children = editorData.getScene().getChildren();
            for (MQDataModel child : children) {
                // only faces get renderers
                if (child instanceof MQFaceModelBase) {
                    MQFaceModelBase face = (MQFaceModelBase) child;
                    // Every face overwrites this setting, so the last face decides it.
                    getLayers().setHighPoly(EffectFactory.isHighPoly(face));
                    // get a suitable renderer instance
                    LandmarkRenderer renderer = EffectFactory.createEffectRenderer(face, config);
                    MQMaterialModelBase material = editorData.getMaterial(face.getMaterialName());
                    // When the face's material name names no material, the renderer is still added, just
                    // unconfigured.
                    if (material != null) {
                        SceneNode node = EffectFactory.createRenderNode(textureProvider, material);
                        renderer.setProgram(node);
                    }
                    renderables.add(renderer);
                    // Registered under the child's name in the shared state, which the effect
                    // script also receives through BaseEffect.
                    getState().putObject(child.getName(), renderer);
                }
            }
        }
    }

    /**
     * Chooses the source by isLocal: assets read through the context, otherwise a plain file path,
     * both under the model path. The converted model is kept next to the raw node.
     */
    private void loadEditorScene() {
        if (isLocal()) {
            sceneFile = EditorEffectHelper.loadEffectFromAssets(getModelPath() + "main.json", getContext());
        } else {
            sceneFile = EditorEffectHelper.loadEffect(getModelPath() + "main.json");
        }
        editorData = MQDataModelConverter.convertDocument(sceneFile);
    }

    @Override
    public void setOutputTarget(RenderContext target) {
        super.setOutputTarget(target);
        // preLayers go to the pre layer and foregroundLayers to the foreground. The whole layer set
        // is bound once, after all additions.
        for(TexturedQuadRenderer surface : preLayers) {
            getLayers().preLayer.addChild(surface);
        }
        for(BaseRenderer surface : renderables) {
            getLayers().globalLayer.addChild(surface);
        }
        for(ColorMaskRenderer surface : meshes) {
            getLayers().globalLayer.addChild(surface);
        }
        for(TexturedQuadRenderer surface : foregroundLayers) {
            getLayers().layer.addChild(surface);
        }
        getLayers().bindContext(target);
    }

    /**
     * Anonymous location that defers to the config at call time instead of copying its values.
     */
    private ImageFileTexture.TextureLocation createTextureProvider() {
        return new ImageFileTexture.TextureLocation() {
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

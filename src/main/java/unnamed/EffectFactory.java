package unnamed;

import android.text.TextUtils;

import me.zenrator.sdk.android.masques.editormodel.MQColorPaintMaterialModel;
import me.zenrator.sdk.android.masques.editormodel.MQColorTextureModel;
import me.zenrator.sdk.android.masques.editormodel.MQDefaultMaterialModel;
import me.zenrator.sdk.android.masques.editormodel.MQFaceModelBase;
import me.zenrator.sdk.android.masques.editormodel.MQHighPolyFaceModel;
import me.zenrator.sdk.android.masques.editormodel.MQMaterialModelBase;
import me.zenrator.sdk.android.masques.editormodel.MQTextureModel;
import me.zenrator.sdk.android.masques.editormodel.MQTextureModelBase;
import me.zenrator.sdk.android.shape.constant.RenderType;

public class EffectFactory {

    public static boolean isEnhanced(MQFaceModelBase binding){
        return binding instanceof MQHighPolyFaceModel;
    }

    /**
     * Blend effects get a textured renderer, others a plain one; mesh density follows the binding
     * type.
     */
    public static LandmarkRenderer createEffectRenderer(MQFaceModelBase binding, DeviceConfig config)
    {
        MQMaterialModelBase effect = resolveEffect(binding);
        boolean isEnhanced = isEnhanced(binding);

        LandmarkRenderer renderer;
        if(effect instanceof MQColorPaintMaterialModel){
            renderer = new TexturedRenderer(config, FaceRegion.OnlyFace, true);
        }else
            renderer = new LandmarkRenderer(config, FaceRegion.OnlyFace, true);
        // Only enhanced bindings get the high-density mesh with texture coordinates; others get
        // low-density indices only.
        if (isEnhanced){
            renderer.setIndices(MasquesHelper.getIndices(MeshLevel.high_normal));
            renderer.setTexCoords(MasquesHelper.highNormalWeights);
        }
        else
            renderer.setIndices(MasquesHelper.getIndices(MeshLevel.low_normal));
        // With no matching effect the renderer keeps its constructor defaults for flipped,
        // depthMask and depthTest.
        if (effect != null) {
            renderer.flipped = effect.getDoubleSided();
            renderer.depthMask = effect.getWriteDepth();
            renderer.depthTest = effect.getReadDepth();
        }
        return renderer;
    }

    /**
     * Blend effects draw their mask property, texture effects their texture property; other types
     * get no texture.
     */
    public static SceneNode createRenderNode(ImageFileTexture.TextureLocation location, MQMaterialModelBase effect){
        SceneNode childNode = new SceneNode();

        if(effect instanceof MQColorPaintMaterialModel){
            MQColorPaintMaterialModel bEffect = (MQColorPaintMaterialModel) effect;
            childNode.setRenderType(RenderType.Blend_Paint);
            childNode.setBlendWeight(bEffect.getBackgroundInfluence());
            childNode.setOpacity(bEffect.getPaintBrightness());

            childNode.setTexture(createPropertyShape(location, bEffect.getRoot().getTexture(bEffect.getDiffuseTextureName())));

        }else if(effect instanceof MQDefaultMaterialModel) {
            MQDefaultMaterialModel tEffect = (MQDefaultMaterialModel) effect;
            childNode.setRenderType(RenderType.Normal);
            childNode.setTexture(createPropertyShape(location, tEffect.getRoot().getTexture(tEffect.getDiffuseTextureName())));
        }

        // Effect must not be null, since alpha is read for every type.
        childNode.setAlpha(effect.getTransparency());

        return childNode;
    }

    /**
     * Returns null for a property that is neither resource nor color, including null.
     */
    public static Texture createPropertyShape(ImageFileTexture.TextureLocation location, MQTextureModelBase property){
        Texture texture = null;

        if(property instanceof MQTextureModel){
            MQTextureModel resProp = (MQTextureModel)property;
            String label =resProp.getFileName();
            texture = new ImageFileTexture( location, label);
        }
        else if(property instanceof MQColorTextureModel){
            MQColorTextureModel colProp = (MQColorTextureModel)property;

            // Force an opaque alpha channel
            int color = colProp.getColor();
            // Example: 0x00336699 becomes 0xFF336699; the color bits stay unchanged.
            color |= 0xFF000000;
            texture = new ColorTexture(false, false, color);
        }

        return texture;
    }

    /**
     * Returns null when the binding has no root or its material name is null or empty.
     */
    private static MQMaterialModelBase resolveEffect(MQFaceModelBase binding) {
        MQMaterialModelBase effect = null;

        if(binding.getRoot() != null && !TextUtils.isEmpty(binding.getMaterialName())) {
            effect = binding.getRoot().getMaterial(binding.getMaterialName());
        }
        return effect;
    }

}

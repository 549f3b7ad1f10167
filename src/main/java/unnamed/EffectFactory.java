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

    public static boolean isHighPoly(MQFaceModelBase face){
        return face instanceof MQHighPolyFaceModel;
    }

    /**
     * Paint materials get a textured renderer, others a plain one; mesh density follows the face
     * type.
     */
    public static LandmarkRenderer createEffectRenderer(MQFaceModelBase face, DeviceConfig config)
    {
        MQMaterialModelBase material = resolveMaterial(face);
        boolean isHighPoly = isHighPoly(face);

        LandmarkRenderer renderer;
        if(material instanceof MQColorPaintMaterialModel){
            renderer = new TexturedRenderer(config, FaceRegion.OnlyFace, true);
        }else
            renderer = new LandmarkRenderer(config, FaceRegion.OnlyFace, true);
        // Only high-poly faces get the high-density mesh with texture coordinates; others get
        // low-density indices only.
        if (isHighPoly){
            renderer.setIndices(MasquesHelper.getIndices(MeshLevel.high_normal));
            renderer.setTexCoords(MasquesHelper.highNormalWeights);
        }
        else
            renderer.setIndices(MasquesHelper.getIndices(MeshLevel.low_normal));
        // With no matching material the renderer keeps its constructor defaults for flipped,
        // depthMask and depthTest.
        if (material != null) {
            renderer.flipped = material.getDoubleSided();
            renderer.depthMask = material.getWriteDepth();
            renderer.depthTest = material.getReadDepth();
        }
        return renderer;
    }

    /**
     * Paint and default materials draw their diffuse texture; other types get no texture.
     */
    public static SceneNode createRenderNode(ImageFileTexture.TextureLocation location, MQMaterialModelBase material){
        SceneNode childNode = new SceneNode();

        if(material instanceof MQColorPaintMaterialModel){
            MQColorPaintMaterialModel paintMaterial = (MQColorPaintMaterialModel) material;
            childNode.setRenderType(RenderType.Blend_Paint);
            childNode.setBlendWeight(paintMaterial.getBackgroundInfluence());
            childNode.setOpacity(paintMaterial.getPaintBrightness());

            childNode.setTexture(createTexture(location, paintMaterial.getRoot().getTexture(paintMaterial.getDiffuseTextureName())));

        }else if(material instanceof MQDefaultMaterialModel) {
            MQDefaultMaterialModel defaultMaterial = (MQDefaultMaterialModel) material;
            childNode.setRenderType(RenderType.Normal);
            childNode.setTexture(createTexture(location, defaultMaterial.getRoot().getTexture(defaultMaterial.getDiffuseTextureName())));
        }

        // The material must not be null, since alpha is read for every type.
        childNode.setAlpha(material.getTransparency());

        return childNode;
    }

    /**
     * Returns null for a model that is neither a file nor a color texture, including null.
     */
    public static Texture createTexture(ImageFileTexture.TextureLocation location, MQTextureModelBase model){
        Texture texture = null;

        if(model instanceof MQTextureModel){
            MQTextureModel fileModel = (MQTextureModel)model;
            String label =fileModel.getFileName();
            texture = new ImageFileTexture( location, label);
        }
        else if(model instanceof MQColorTextureModel){
            MQColorTextureModel colorModel = (MQColorTextureModel)model;

            // Force an opaque alpha channel
            int color = colorModel.getColor();
            // Example: 0x00336699 becomes 0xFF336699; the color bits stay unchanged.
            color |= 0xFF000000;
            texture = new ColorTexture(false, false, color);
        }

        return texture;
    }

    /**
     * Returns null when the face has no root or its material name is null or empty.
     */
    private static MQMaterialModelBase resolveMaterial(MQFaceModelBase face) {
        MQMaterialModelBase material = null;

        if(face.getRoot() != null && !TextUtils.isEmpty(face.getMaterialName())) {
            material = face.getRoot().getMaterial(face.getMaterialName());
        }
        return material;
    }

}

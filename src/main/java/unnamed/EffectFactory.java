package unnamed;

import android.text.TextUtils;

import me.zenrator.sdk.android.shape.constant.RenderType;

public class EffectFactory {

    public static boolean isEnhanced(PropertyBinding binding){
        return binding instanceof EnhancedBinding;
    }

    /**
     * Blend effects get a textured renderer, others a plain one; mesh density follows the binding
     * type.
     */
    public static LandmarkRenderer createEffectRenderer(PropertyBinding binding, Segmentation segmentation)
    {
        Effect3 effect = resolveEffect(binding);
        boolean isEnhanced = isEnhanced(binding);

        LandmarkRenderer renderer;
        if(effect instanceof BlendEffect){
            renderer = new TexturedRenderer(segmentation, FaceRegion.OnlyFace, true);
        }else
            renderer = new LandmarkRenderer(segmentation, FaceRegion.OnlyFace, true);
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
            renderer.flipped = effect.isLocked();
            renderer.depthMask = effect.isEnabled();
            renderer.depthTest = effect.isVisible();
        }
        return renderer;
    }

    /**
     * Blend effects draw their mask property, texture effects their texture property; other types
     * get no texture.
     */
    public static SceneNode createRenderNode(ImageTexture2.TextureLocation location, Effect3 effect){
        SceneNode childNode = new SceneNode();

        if(effect instanceof BlendEffect){
            BlendEffect bEffect = (BlendEffect) effect;
            childNode.setRenderType(RenderType.Blend_Paint);
            childNode.setBlendWeight(bEffect.getBlendWeight());
            childNode.setOpacity(bEffect.getOpacity());

            childNode.setTexture(createPropertyShape(location, bEffect.asLookup().findProperty(bEffect.getMaskName())));

        }else if(effect instanceof TextureEffect) {
            TextureEffect tEffect = (TextureEffect) effect;
            childNode.setRenderType(RenderType.Normal);
            childNode.setTexture(createPropertyShape(location, tEffect.asLookup().findProperty(tEffect.getTextureName())));
        }

        // Effect must not be null, since alpha is read for every type.
        childNode.setAlpha(effect.getAlpha());

        return childNode;
    }

    /**
     * Returns null for a property that is neither resource nor color, including null.
     */
    public static Texture createPropertyShape(ImageTexture2.TextureLocation location, EffectProperty property){
        Texture texture = null;

        if(property instanceof ResourceProperty){
            ResourceProperty resProp = (ResourceProperty)property;
            String label =resProp.getLabel();
            texture = new ImageTexture2( location, label);
        }
        else if(property instanceof ColorProperty){
            ColorProperty colProp = (ColorProperty)property;

            // Force an opaque alpha channel
            int color = colProp.getColor();
            // Example: 0x00336699 becomes 0xFF336699; the color bits stay unchanged.
            color |= 0xFF000000;
            texture = new ColorTexture(false, false, color);
        }

        return texture;
    }

    /**
     * Returns null when the binding has no lookup or its value is null or empty.
     */
    private static Effect3 resolveEffect(PropertyBinding binding) {
        Effect3 effect = null;

        if(binding.asLookup() != null && !TextUtils.isEmpty(binding.getValue())) {
            effect = binding.asLookup().findEffect(binding.getValue());
        }
        return effect;
    }

}

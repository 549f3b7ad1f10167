/*
 * Effect node carrying blend settings on top of EffectNode's shared state: opacity, blend weight
 * and a mask name, each kept as given with no range check.
 */
package unnamed;

public class BlendEffect extends EffectNode {

    private float opacity;
    private float blendWeight;
    private String maskName;

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getBlendWeight() {
        return blendWeight;
    }

    public void setBlendWeight(float blendWeight) {
        this.blendWeight = blendWeight;
    }

    public String getMaskName() {
        return maskName;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }
}

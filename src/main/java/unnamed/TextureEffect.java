/*
 * Effect node naming a texture, a normal map and a shader; only the texture name is readable.
 */
package unnamed;

public class TextureEffect extends EffectNode {

    private String textureName;
    private String normalMapName;
    private String shaderName;

    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    public void setNormalMapName(String normalMapName) {
        this.normalMapName = normalMapName;
    }

    public void setShaderName(String shaderName) {
        this.shaderName = shaderName;
    }
}

package unnamed;

/**
 * Texture source whose label is passed to ImageFileTexture when the property becomes a texture.
 */
public class ResourceProperty extends EffectProperty {

    private byte[] data;
    private String url;
    private String cachePath;
    private String label;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

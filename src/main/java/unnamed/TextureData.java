package unnamed;

/**
 * Image source for Texture.load, which queries it, uploads it, and then recycles it.
 */
public interface TextureData {

    boolean isPremultiplied();

    int getWidth();

    int getHeight();

    void recycle();

    void upload();
}

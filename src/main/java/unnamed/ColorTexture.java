/*
 * Builds a 1x1 texture filled with one packed ARGB color int, such as 0xFFFF0000 for opaque red.
 * The pixel is uploaded lazily on first initialization, and the base class then builds mipmaps if
 * they were requested.
 */
package unnamed;

import android.graphics.Bitmap;

public class ColorTexture extends Texture {

    private final int color;

    public ColorTexture(boolean isExternal, boolean isMipMapped, int color) {
        super(isExternal, isMipMapped);
        this.color = color;
    }

    @Override
    public void initialize() {
        load(new BitmapTextureData(createColorBitmap(color)));
        super.initialize();
    }

    @Override
    public void delete() {
    }

    private static Bitmap createColorBitmap(int color) {
        return Bitmap.createBitmap(new int[] { color }, 1, 1, Bitmap.Config.ARGB_8888);
    }

}

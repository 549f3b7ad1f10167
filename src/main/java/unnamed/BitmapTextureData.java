/*
 * Wraps an Android Bitmap as TextureData. Texture.load reads its premultiplied state and size,
 * uploads it into the bound 2D texture, and then recycles it, so each instance can be uploaded
 * only once.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Implementation of TextureData using android.graphics.Bitmap objects.
 */
public class BitmapTextureData implements TextureData {

    private Bitmap bitmap;

    /**
     * Construct a BitmapTextureData object.
     */
    public BitmapTextureData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final boolean isPremultiplied() {
        return bitmap.isPremultiplied();
    }

    @Override
    public final int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public final void recycle() {
        bitmap.recycle();
    }

    @Override
    public final void upload() {
        // The bitmap goes into level 0 of whatever GL_TEXTURE_2D is currently bound, and GLUtils
        // picks the GL format and type from the bitmap's config.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GlUtil.checkError("glTexImage2D");
    }
}

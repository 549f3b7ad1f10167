/*
 * Adapts a PKM file to TextureData. The whole stream is parsed in the constructor, and upload
 * later sends the bytes as ETC2 RGBA compressed data to level 0 of the bound 2D texture.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of TextureData using ETC PKM object.
 */
public class PkmTextureData implements TextureData {

    private PkmReader.PkmImage image;

    public PkmTextureData(InputStream stream) throws IOException {
        image = PkmReader.read(stream);
    }

    @Override
    public final boolean isPremultiplied() {
        // The data is reported as not premultiplied, and the bytes are passed through untouched.
        return false;
    }

    @Override
    public final int getWidth() {
        return image.getWidth();
    }

    @Override
    public final int getHeight() {
        return image.getHeight();
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final void upload() {
        // The image size is the number of bytes left in the buffer, which is everything after the
        // 16-byte header.
        int imageSize = image.getData().remaining();
        GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_COMPRESSED_RGBA8_ETC2_EAC, getWidth(), getHeight(), 0, imageSize, image.getData());
        GlUtil.checkError("glCompressedTexImage2D");
    }

}

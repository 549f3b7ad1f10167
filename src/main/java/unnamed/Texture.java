/*
 * Wraps one GL texture name for either a 2D or an external-OES target, generated in the
 * constructor and kept in ObjectRegistry until delete. Initialization is lazy: the first bind,
 * attachToFramebuffer or ensureInitialized call runs initialize() once with the texture bound.
 * There, subclasses call load() and the base class builds mipmaps. load sets sampling, uploads the
 * data, records its size and premultiplied state, then recycles it, and the needsInit flag stops
 * initialize() from running twice or recursing.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class Texture {

    private int[] textureIds = new int[1];
    private int width = 0;
    private int height = 0;
    private boolean premultiplied = false;
    private boolean needsInit = true;
    private boolean mipMapped = false;
    private int target;

    public Texture(boolean isExternal, boolean isMipMapped) {
        // Generating the name needs a current GL context, so construction must happen on the GL
        // thread.
        GLES20.glGenTextures(1, textureIds, 0);
        GlUtil.checkError("glGenTextures");

        target = isExternal ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        mipMapped = isMipMapped;

        ObjectRegistry.getInstance().register(this);
    }

    @Override
    public String toString() {
         return "**Texture** mTarget: " +
                ((target == GLES20.GL_TEXTURE_2D) ? "GL_TEXTURE_2D" :
                (target ==  GLES11Ext.GL_TEXTURE_EXTERNAL_OES ? "GL_TEXTURE_EXTERNAL_OES" : "UNKNOWN")) +
                 ", isMipMapped:" + mipMapped +
                 ", mId:" + textureIds[0];
    }

    /**
     * Initializes the texture once, on the first call.
     */
    public void ensureInitialized() {
        if (needsInit) {
            // The flag is cleared before initialize() so that any bind() inside it, including the
            // one in load(), does not re-enter initialization.
            needsInit = false;
            GLES20.glBindTexture(target, textureIds[0]);
            initialize();
            GLES20.glBindTexture(target, 0);
        }
    }

    /**
     * Binds the texture to target and ensures it is initialized.
     */
    public void bind() {
        ensureInitialized();
        GLES20.glBindTexture(target, textureIds[0]);
        GlUtil.checkError("glBindTexture " + textureIds[0]);
    }

    /**
     * Unbinds the texture to target.
     */
    public void unbind() {
        GLES20.glBindTexture(target, 0);
        GlUtil.checkError("glBindTexture 0");
    }

    public SurfaceTexture createSurfaceTexture() {
        // The SurfaceTexture streams its frames into this texture name.
        return new SurfaceTexture(textureIds[0]);
    }

    /**
     * Initializes the mTexture.
     */
    public void initialize() {
        if (mipMapped) {
            generateMipmaps();
        }
    }

    /**
     * Delete this mTexture.
     */
    public void delete() {
        GLES20.glDeleteTextures(1, textureIds, 0);
        GlUtil.checkError("glDeleteTextures");
        ObjectRegistry.getInstance().unregister(this);
    }

    /**
     * Upload an image to the texture.
     */
    public void uploadImage(int internalFormat, int format, int type, int width, int height, ByteBuffer pixels) {
        // bind() runs initialize() first if it has not run yet, before these pixels replace level
        // 0.
        bind();
        GLES20.glTexImage2D(target, 0, internalFormat, width, height, 0, format, type, pixels);
        GlUtil.checkError("glTexImage2D");
        this.width = width;
        this.height = height;
    }

    /**
     * Set filter.
     */
    public void setFilter(int mag, int min) {
        bind();
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, mag);
        GlUtil.checkError("glTexParameteri");
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, min);
        GlUtil.checkError("glTexParameteri");
    }

    /**
     * Set wrap sampling Type.
     */
    public void setWrap(int sWrap, int tWrap) {
        bind();
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, sWrap);
        GlUtil.checkError("glTexParameteri");
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, tWrap);
        GlUtil.checkError("glTexParameteri");
    }

    public void load(TextureData data) {
        if (data == null) {
            throw new RuntimeException("bitmap is null, nothing to load!");
        }
        if (isExternal()) {
            throw new RuntimeException("cannot load image data into GL_TEXTURE_EXTERNAL_OES target");
        }
        premultiplied = data.isPremultiplied();

        // Loaded from outside initialize(), a mipmapped texture builds its mipmaps after the
        // upload below rather than on the still empty texture in bind().
        boolean buildMipmaps = needsInit && mipMapped;
        needsInit = false;
        bind();

        // Linear filtering and edge clamping are set before the upload; generateMipmaps later
        // switches the min filter to a mipmap mode.
        setFilter(GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        setWrap(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

        data.upload();
        if (buildMipmaps) {
            generateMipmaps();
        }

        width = data.getWidth();
        height = data.getHeight();

        // After load, no texture is left bound to the target.
        unbind();

        // Recycling comes after the size is read, because BitmapTextureData reads the size from
        // the bitmap that recycle frees.
        data.recycle();
    }

    public boolean isExternal() {
        return target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public void setMipMapped(boolean isMipMapped) {
        this.mipMapped = isMipMapped;
    }

    /**
     * Generate MipMaps.
     */
    public void generateMipmaps() {
        bind();
        // The min filter needs a mipmap mode to sample the generated levels, while the mag filter
        // stays linear.
        setFilter(GLES20.GL_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glGenerateMipmap(target);
        GlUtil.checkError("glGenerateMipmap");
        unbind();
    }

    public boolean isPremultiplied() {
        return premultiplied;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void attachToFramebuffer(int attachment) {
        ensureInitialized();
        // The texture's level 0 is attached to the currently bound framebuffer at the given
        // attachment point.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, attachment, GLES20.GL_TEXTURE_2D, textureIds[0], 0);
        GlUtil.checkError("glFramebufferTexture2D");
    }

}

/*
 * Wraps one OpenGL ES renderbuffer name. Calls need a current GL context on the calling thread.
 */
package unnamed;

import android.opengl.GLES20;

public class RenderBuffer {

    private int[] bufferIds;

    public RenderBuffer() {
        bufferIds = new int[1];

        // Generates exactly one renderbuffer name into the single-slot array.
        GLES20.glGenRenderbuffers(1, bufferIds, 0);
        GlUtil.checkError("glGenRenderbuffers");

        // Registered so the registry tracks every buffer until delete is called.
        ObjectRegistry.getInstance().register(this);
    }

    public void delete() {
        // Clears the global renderbuffer binding, whichever buffer is bound, before deleting.
        unbind();

        GLES20.glDeleteRenderbuffers(1, bufferIds, 0);
        GlUtil.checkError("glDeleteRenderbuffers");

        ObjectRegistry.getInstance().unregister(this);
    }

    @Override
    public String toString() {
        return "**RenderBuffer** mId=" + bufferIds[0];
    }

    public void bind() {
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, bufferIds[0]);
        GlUtil.checkError("glBindRenderbuffer " + bufferIds[0]);
    }

    public void allocateStorage(int width, int height, int internalFormat) {
        // glRenderbufferStorage acts on the bound renderbuffer, so binding first ensures this
        // buffer receives the storage.
        bind();

        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, internalFormat, width, height);
        GlUtil.checkError("glRenderbufferStorage");
    }

    public void attachToFramebuffer(int attachmentPoint) {
        // Attaches to whichever framebuffer is currently bound; bind that framebuffer before
        // calling.
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, attachmentPoint, GLES20.GL_RENDERBUFFER, bufferIds[0]);
        GlUtil.checkError("glFramebufferRenderbuffer");
    }

    public static void unbind() {
        // Unbind current render buffer.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GlUtil.checkError("glBindRenderbuffer 0");
    }
}

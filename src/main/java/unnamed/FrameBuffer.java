/*
 * Owns one GL framebuffer name, or stands for the default framebuffer (name 0), and stays recorded
 * in ObjectRegistry from construction until release. bind makes it current, while detachTexture
 * and the status checks act on whichever framebuffer is bound, so bind must come first.
 */
package unnamed;

import android.opengl.GLES20;

public class FrameBuffer {
    
    private int[] id = new int[1];

    public FrameBuffer(boolean isMainFrameBuffer) {
        if (isMainFrameBuffer) {
            // Name 0 is the window-system framebuffer, so nothing is generated here and release
            // skips deleting it.
            id[0] = 0;
        } else {
            GLES20.glGenFramebuffers(1, id, 0);
            GlUtil.checkError("glGenFramebuffers");
        }
        ObjectRegistry.getInstance().register(this);
    }

    public void release() {
        if (id[0] != 0) {
            GLES20.glDeleteFramebuffers(1, id, 0);
            GlUtil.checkError("glDeleteFramebuffers");
        }
        ObjectRegistry.getInstance().unregister(this);
    }

    @Override
    public String toString() {
        return "**FrameBuffer** mId:" + id[0];
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id[0]);
        GlUtil.checkError("glBindFramebuffer " + id[0]);
    }

    public void detachTexture() {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GlUtil.checkError("glFramebufferTexture2D 0");
    }

    public int checkStatus() {
        int framebufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GlUtil.checkError("glCheckFramebufferStatus");
        return framebufferStatus;
    }

    public boolean isComplete() {
        return checkStatus() == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

}

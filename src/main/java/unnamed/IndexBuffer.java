/*
 * BufferObject bound to GL_ELEMENT_ARRAY_BUFFER that issues indexed draws from either the GL
 * buffer or the client-side ByteBuffer.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class IndexBuffer extends BufferObject {

    public IndexBuffer(ByteBuffer data, boolean useBuffer, Usage usage) {
        super(data, useBuffer, usage, GLES20.GL_ELEMENT_ARRAY_BUFFER);
    }

    public void drawElements(int modeEnum, int count, int typeEnum, int offset) {
        bind();

        // With a GL buffer, offset is a byte offset into it; otherwise it becomes the ByteBuffer's
        // position.
        if (useBuffer) {
            GLES20.glDrawElements(modeEnum, count, typeEnum, offset);
        }
        else {
            data.position(offset);
            GLES20.glDrawElements(modeEnum, count, typeEnum, data);
        }
        GlUtil.checkError("glDrawElements");
    }

    public static void unbind() {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GlUtil.checkError("glBindBuffer 0");
    }
}

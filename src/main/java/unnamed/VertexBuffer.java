/*
 * BufferObject bound to GL_ARRAY_BUFFER that points a shader attribute either at the GL buffer or
 * at the client-side ByteBuffer.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class VertexBuffer extends BufferObject {

    public VertexBuffer(ByteBuffer data, boolean useBuffer, BufferObject.Usage usage) {
        super(data, useBuffer, usage, GLES20.GL_ARRAY_BUFFER);
    }

    public void setAttribPointer(int targetHandle, int coordsPerVert, int type,
                                 boolean normalized, int vertexStride, int offset) {
        upload();
        bind();

        // offset is a byte offset into the bound buffer here, and the ByteBuffer's position in the
        // client-side case.
        if (useBuffer) {
            GLES20.glVertexAttribPointer(targetHandle, coordsPerVert, type, normalized, vertexStride,
                    offset);
        }
        else {
            data.position(offset);
            GLES20.glVertexAttribPointer(targetHandle, coordsPerVert, type, normalized, vertexStride,
                    data);
        }
        GlUtil.checkError("glVertexAttribPointer");
    }

    public static void unbind() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GlUtil.checkError("glBindBuffer 0");
    }
}

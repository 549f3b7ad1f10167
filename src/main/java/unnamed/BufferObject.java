/*
 * Wraps a ByteBuffer that is either uploaded into a GL buffer object or, when useBuffer is false,
 * kept client-side and handed to GL directly at draw time. The dirty flag links the steps: the
 * constructor and invalidate set it, upload sends data only while it is set and then clears it,
 * and bind uploads before binding. Every GL call here needs a current GLES 2.0 context on the
 * calling thread.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class BufferObject {
    protected int[] bufferHandle = new int[1];
    protected boolean useBuffer = false;
    protected ByteBuffer data = null;
    protected boolean dirty = true;
    protected int target = 0;

    Usage usage;

    public enum Usage {
        DrawStatic,
        DrawDynamic,
        DrawStream
    }

    public BufferObject(ByteBuffer data, boolean useBuffer, Usage usage, int target) {
        this.useBuffer = useBuffer;
        this.usage = usage;
        this.data = data;
        this.target = target;

        invalidate();

        if (this.useBuffer) {
            GLES20.glGenBuffers(1, bufferHandle, 0);
            GlUtil.checkError("glGenBuffers");
        }

        // release undoes both this registration and the GL allocation made above.
        ObjectRegistry.getInstance().register(this);
    }

    @Override
    public String toString() {
        return "**BufferObject** Usage:" + usage + ", mTarget:" + target;
    }

    public void release() {
        if (useBuffer) {
            GLES20.glDeleteBuffers(1, bufferHandle, 0);
            GlUtil.checkError("glDeleteBuffers");
        }

        invalidate();
        ObjectRegistry.getInstance().unregister(this);
    }

    protected void invalidate() {
        dirty = true;
    }


    protected void upload() {
        if (!dirty) return;
        // Cleared first, so if a step below throws, later binds skip the upload until invalidate
        // runs again.
        dirty = false;

        if (useBuffer) {
            // glBufferData reads from the buffer's position, so rewinding sends the whole capacity
            // from byte 0; the size passed is capacity, not limit.
            data.position(0);
            GLES20.glBindBuffer(target, bufferHandle[0]);
            GlUtil.checkError("glBindBuffer GL_ARRAY_BUFFER");

            int usageInt = 0;
            switch (usage) {
                case DrawStream:
                    usageInt = GLES20.GL_STREAM_DRAW;
                    break;
                case DrawDynamic:
                    usageInt = GLES20.GL_DYNAMIC_DRAW;
                    break;
                case DrawStatic:
                    usageInt = GLES20.GL_STATIC_DRAW;
                    break;
                default:
                    throw new RuntimeException("invalid VertexBuffer.Usage flags specified");
            }

            GLES20.glBufferData(target, data.capacity(), data, usageInt);
            GlUtil.checkError("glBufferData");

            // Leaves nothing bound to target after the upload; bind rebinds it when needed.
            GLES20.glBindBuffer(target, 0);
            GlUtil.checkError("glBindBuffer GL_ARRAY_BUFFER");
        }
    }

    public void bind() {
        upload();

        if (useBuffer) {
            GLES20.glBindBuffer(target, bufferHandle[0]);
            GlUtil.checkError("glBindBuffer");
        }
    }

}

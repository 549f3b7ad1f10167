/*
 * ElementStream of indices drawn through a lazily created IndexBuffer: ensureBuffer creates it and
 * flags it for upload, later puts flag it again, and release frees it.
 */
package unnamed;

import android.opengl.GLES20;

public class IndexStream extends ElementStream {

    public static class IndexField extends VertexField {
        public IndexField() {
            // One unsigned short per element, so each index takes 2 bytes.
            init(1, VertexField.Semantic.Index, GLES20.GL_UNSIGNED_SHORT);
        }
    }

    private IndexBuffer indexBuffer;

    public IndexStream(VertexLayout layout, boolean normalized, BufferObject.Usage usage) {
        super(layout, normalized, usage);
    }

    public void ensureBuffer() {
        if (indexBuffer == null) {
            indexBuffer = new IndexBuffer(buffer, normalized, usage);
        }
        indexBuffer.invalidate();
    }

    @Override
    public void markDirty() {
        if (indexBuffer != null) {
            indexBuffer.invalidate();
        }
    }

    public void release() {
        if (indexBuffer != null) {
            indexBuffer.release();
            indexBuffer = null;
        }
    }

    public void drawElements(int modeEnum, int count, int typeEnum, int offset) {
        // Needs ensureBuffer first; indexBuffer is null before that and after release.
        indexBuffer.drawElements(modeEnum, count, typeEnum, offset);
    }
}

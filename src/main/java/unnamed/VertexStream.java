/*
 * ElementStream for vertex attributes, drawn through a lazily created VertexBuffer. ensureBuffer
 * creates it once and flags it for upload, each put flags it again through markDirty, and release
 * deletes it so the next ensureBuffer makes a new one. The nested field classes preset common
 * attributes, all stored as GL_FLOAT.
 */
package unnamed;

import android.opengl.GLES20;

public class VertexStream extends ElementStream {

    public VertexStream(VertexLayout layout, boolean normalized, BufferObject.Usage usage) {
        super(layout, normalized, usage);
    }

    public void ensureBuffer() {
        if (vertexBuffer == null) {
            // Created from the current ByteBuffer, so setVertexCount must come first; this
            // VertexBuffer does not see a later reallocation.
            vertexBuffer = new VertexBuffer(buffer, normalized, usage);
        }
        vertexBuffer.invalidate();
    }

    @Override
    public void markDirty() {
        if (vertexBuffer != null) {
            vertexBuffer.invalidate();
        }
    }

    public void release() {
        if (vertexBuffer != null) {
            vertexBuffer.release();
            vertexBuffer = null;
        }
    }

    /**
     * Requires ensureBuffer() first, or vertexBuffer is null and this throws. The byte offset is
     * startVertex*stride+offset, so stride 20, offset 12 and startVertex 5 give 112. Values are
     * always passed unnormalized.
     */
    public void bindAttribute(int attribHandle, VertexField.Semantic semantic, int startVertex) {
        VertexField field = layout.getFieldBySemantic(semantic);
        // Reports a semantic missing from this stream's layout by name instead of failing on a
        // null field below.
        if (field == null) {
            throw new RuntimeException("no field with semantic " + semantic.toString() + " found");
        }

        vertexBuffer.setAttribPointer(attribHandle, field.count, field.type, false, layout.getStride(), startVertex * layout.getStride() + field.getOffset());
    }

    /* hardcoded structures */
    public static class PositionField extends VertexField {
        public PositionField(int count) {
            // count lets a 2D position use 2 floats, 8 bytes, instead of the default 3 floats, 12
            // bytes.
            init(count, VertexField.Semantic.Position, GLES20.GL_FLOAT);
        }
        public PositionField() {
            init(3, VertexField.Semantic.Position, GLES20.GL_FLOAT);
        }
    }

    public static class TexCoordField extends VertexField {
        static VertexField.Semantic[] semantics = {
            VertexField.Semantic.TexCoords0,
            VertexField.Semantic.TexCoords1
        };

        public TexCoordField(int index, int count) {
            // index 0 selects TexCoords0 and 1 selects TexCoords1; any other index throws
            // ArrayIndexOutOfBoundsException.
            init(count, semantics[index], GLES20.GL_FLOAT);
        }
        public TexCoordField() {
            init(2, semantics[0], GLES20.GL_FLOAT);
        }
    }

    public static class ColorField extends VertexField {
        public ColorField() {
            // Four floats, 16 bytes per vertex.
            init(4, VertexField.Semantic.Color, GLES20.GL_FLOAT);
        }
    }

    public static class NormalField extends VertexField {
        public NormalField() {
            init(3, VertexField.Semantic.Normal, GLES20.GL_FLOAT);
        }
    }

    private VertexBuffer vertexBuffer;
}

/*
 * Holds vertex or index data for a fixed VertexLayout in a direct ByteBuffer and copies values
 * into it field by field. setVertexCount allocates the buffer, so it must run before any put
 * method; every put checks bounds, writes at vertexIndex * stride + field offset, and then calls
 * markDirty so the subclass can flag its GL buffer for re-upload. The nested VertexLayout
 * describes one vertex as an ordered list of fields whose byte offsets and total stride are
 * derived lazily.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ElementStream {

    private static String TAG = "ElementStream";

    /**
     * Fields are packed in insertion order with no padding. A second field with the same semantic
     * replaces the first in bySemantic, but both stay in fields and both take space.
     */
    public static class VertexLayout {
        private List<VertexField>                       fields      = new ArrayList<>();
        private Map<VertexField.Semantic, VertexField>  bySemantic  = new HashMap<>();
        private int                                     size;
        /**
         * Set by addField; each getter below calls updateOffsets first, so callers never see stale
         * offsets or stride.
         */
        private boolean dirty;

        public VertexLayout() {
            dirty = true;
        }

        public VertexLayout addField(VertexField field) {
            fields.add(field);
            bySemantic.put(field.semantic, field);
            dirty = true;
            return this;
        }

        // recomputes field offsets and the stride after fields were added
        private void updateOffsets() {
            if (dirty) {
                // A 3-float position followed by a 2-float tex coordinate gets offsets 0 and 12
                // and a stride of 20.
                int offset = 0;
                for (VertexField field : fields) {
                    // Writes into the VertexField object itself, so a field shared by two layouts
                    // holds whichever offset was computed last.
                    field.setOffset(offset);
                    offset += field.getSize();
                }
                size = offset;
                dirty = false;
            }
        }

        public int getStride() {
            updateOffsets();
            return size;
        }
        public int getFieldCount() {
            updateOffsets();
            return fields.size();
        }
        public VertexField getFieldBySemantic(VertexField.Semantic semantic) {
            updateOffsets();
            return bySemantic.get(semantic);
        }
        public VertexField getFieldAt(int index) {
            updateOffsets();
            return fields.get(index);
        }
    }

    protected VertexLayout layout;
    protected boolean normalized;
    protected BufferObject.Usage usage;
    protected ByteBuffer buffer;
    /**
     * Element count the buffer holds; 0, with buffer null, until setVertexCount runs.
     */
    protected int vertexCount;

    public ElementStream(VertexLayout layout, boolean normalized, BufferObject.Usage usage) {
        this.normalized = normalized;
        this.usage = usage;
        this.layout = layout;
        this.vertexCount = 0;
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
        // Always allocates a new zero-filled buffer and drops the earlier contents; a GL buffer
        // object already created from the old ByteBuffer keeps that old one.
        buffer = allocateBuffer(layout, vertexCount);
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public VertexLayout getLayout() {
        return layout;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void putFromBuffer(VertexField.Semantic semantic, ByteBuffer srcBuffer,
                              ElementStream.VertexLayout srcLayout,
                              int srcIndex, int destIndex, int count) {
        // The semantic must exist in both layouts; otherwise getFieldBySemantic returns null and
        // the offset lookups below throw NullPointerException.
        VertexField     destField       = layout.getFieldBySemantic(semantic);
        VertexField     srcField        = srcLayout.getFieldBySemantic(semantic);
        ByteBuffer      destBuffer      = buffer;

        // check buffer capacities
        if (srcBuffer.capacity() <
                ((srcIndex + count) * srcLayout.getStride())) {
            // Bounds count whole vertices: with source stride 20, srcIndex 3 and count 2 the
            // source must hold at least (3+2)*20 = 100 bytes.
            throw new RuntimeException("ElementStream.put: source array out of bounds");
        }
        if (destBuffer.capacity() <
                ((destIndex + count) * layout.getStride())) {
            throw new RuntimeException("ElementStream.put: destination array out of bounds");
        }

        srcBuffer.position((srcLayout.getStride() * srcIndex) + srcField.getOffset());
        destBuffer.position((layout.getStride() * destIndex) + destField.getOffset());

        for (int vertIndex=0; vertIndex<count; vertIndex++) {
            // Each vertex is positioned absolutely, because the bytes between copies belong to
            // other fields and must be skipped in both buffers.
            srcBuffer.position(((srcIndex + vertIndex) * srcLayout.getStride()) + srcField.getOffset());
            destBuffer.position(((destIndex + vertIndex) * layout.getStride()) + destField.getOffset());

            // Only the destination field's type and value count drive the copy, so the source
            // field must share the type and have at least as many values; any other type copies
            // nothing, yet markDirty still runs.
            switch (destField.getType()) {
                case GLES20.GL_UNSIGNED_SHORT:
                    for (int valIndex=0; valIndex<destField.getCount(); valIndex++) {
                        destBuffer.putShort(srcBuffer.getShort());
                    }
                    break;
                case GLES20.GL_FLOAT:
                    for (int valIndex=0; valIndex<destField.getCount(); valIndex++) {
                        destBuffer.putFloat(srcBuffer.getFloat());
                    }
                    break;
                default:
            }
        }

        markDirty();
    }

    public void putFromStream(VertexField.Semantic semantic, ElementStream sourceStream,
                    int srcIndex, int destIndex, int count) {
        // Reads with the source stream's own stride and offsets, so the two streams may have
        // different layouts.
        ByteBuffer      srcBuffer           = sourceStream.getBuffer();
        VertexLayout    srcLayout           = sourceStream.getLayout();

        putFromBuffer(semantic, srcBuffer, srcLayout, srcIndex, destIndex, count);
    }

    public void putShorts(VertexField.Semantic semantic, short[] vertices,
                    int srcIndex, int destIndex, int count) {
        VertexField field = layout.getFieldBySemantic(semantic);
        if (field.getType() != GLES20.GL_UNSIGNED_SHORT) {
            throw new RuntimeException("field type for " + semantic.toString() + " should be " +
                    "GL_UNSIGNED_SHORT");
        }

        // check buffer capacities
        if (vertices.length < ((srcIndex + count) * field.getCount())) {
            // Source values are packed with getCount() per vertex: for a 2-value field, srcIndex 1
            // and count 3 read entries 2 through 7, so the array needs length 8 or more.
            throw new RuntimeException("ElementStream.putShort: source arrya out of bounds");
        }
        if (buffer.capacity() < ((destIndex + count) * layout.getStride())) {
            throw new RuntimeException("ElementStream.putShort: destination array out of bounds");
        }

        for (int vertIndex=0; vertIndex<count; vertIndex++) {
            // Destination slots are interleaved: vertex destIndex+vertIndex starts at that index
            // times the stride, plus the field's offset.
            buffer.position(((destIndex + vertIndex) * layout.getStride()) + field.getOffset());
            for (int valueIndex=0; valueIndex<field.getCount(); valueIndex++) {
                buffer.putShort(vertices[((srcIndex + vertIndex) * field.getCount()) + valueIndex]);
            }
        }

        markDirty();
    }

    public void putFloats(VertexField.Semantic semantic, float[] vertices,
                    int srcIndex, int destIndex, int count) {
        VertexField field = layout.getFieldBySemantic(semantic);
        if (field.getType() != GLES20.GL_FLOAT) {
            throw new RuntimeException("field type for " + semantic.toString() + " should be " +
                    "GL_FLOAT");
        }

        // check buffer capacities
        if (vertices.length < ((srcIndex + count) * field.getCount())) {
            throw new RuntimeException("ElementStream.putFloat: source array out of bounds");
        }
        if (buffer.capacity() < ((destIndex + count) * layout.getStride())) {
            throw new RuntimeException("ElementStream.putFloat: destination array out of bounds");
        }

        for (int vertIndex=0; vertIndex<count; vertIndex++) {
            buffer.position(((destIndex + vertIndex) * layout.getStride()) + field.getOffset());
            for (int valueIndex=0; valueIndex<field.getCount(); valueIndex++) {
                buffer.putFloat(vertices[((srcIndex + vertIndex) * field.getCount()) + valueIndex]);
            }
        }

        markDirty();
    }

    public void putDoubles(VertexField.Semantic semantic, double[] vertices,
                    int srcIndex, int destIndex, int count) {
        // Narrows each double to float in a temporary array, then putFloats checks the field type
        // and the destination bounds.
        VertexField field = layout.getFieldBySemantic(semantic);

        // brute-force-downsampling: only for convenience!
        float pool[] = new float[field.getCount() * count];
        for (int i=0; i<pool.length; i++) {
            // Reads count*getCount() values starting at srcIndex*getCount(); the pool already
            // starts at that point, so putFloats gets srcIndex 0.
            pool[i] = (float) vertices[(field.getCount() * srcIndex) + i];
        }

        putFloats(semantic, pool, 0, destIndex, count);
    }

    public static ByteBuffer allocateBuffer(VertexLayout layout, int vertexCount) {
        // Direct and in native byte order, as GLES20 calls that take a Buffer require; the size is
        // stride times vertexCount, e.g. 20*4 = 80 bytes.
        return ByteBuffer.allocateDirect(layout.getStride() * vertexCount).order(ByteOrder.nativeOrder());
    }

    /**
     * Runs after every put that passes its checks; subclasses invalidate their GL buffer here.
     */
    protected abstract void markDirty();
}

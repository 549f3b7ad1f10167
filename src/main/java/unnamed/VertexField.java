/*
 * Describes one vertex attribute: its semantic, GL component type, value count and byte offset
 * within a layout. Its size is count times the component size, and the offset is assigned by the
 * layout holding the field.
 */
package unnamed;

import android.opengl.GLES20;

public class VertexField {
    public enum Semantic {
        Position,
        TexCoords0,
        TexCoords1,
        Color,
        Normal,
        Offset,
        Index
    }

    protected Semantic semantic;
    protected int type = 0;
    protected int count = 0;
    protected int offset = 0;

    @Override
    public Object clone() {
        return copy();
    }

    public int getByteSize() {
        int byteSize = 0;
        // Types other than unsigned short and float give 0, so such a field takes no bytes in a
        // layout.
        switch (type) {
            case GLES20.GL_UNSIGNED_SHORT:
                byteSize = 2;
                break;
            case GLES20.GL_FLOAT:
                byteSize = 4;
                break;
        }
        return byteSize;
    }

    protected void init(int count, Semantic semantic, int type) {
        this.semantic = semantic;
        this.type = type;
        this.count = count;
    }

    /**
     * The copy keeps semantic, type and count but starts at offset 0; the layout it joins
     * recomputes the offset.
     */
    public VertexField copy() {
        VertexField result = new VertexField();
        result.init(count, semantic, type);
        return result;
    }

    public int getCount() {
        return count;
    }
    public int getSize() {
        return getByteSize() * count;
    }
    public int getOffset() {
        return offset;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }
    public int getType() {
        return type;
    }
}

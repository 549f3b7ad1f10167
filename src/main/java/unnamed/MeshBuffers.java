/*
 * Splits one vertex layout into separate single-field VertexStreams, one per semantic, plus one
 * IndexStream, so each attribute lives in its own buffer. Callers size every vertex stream at once
 * with setVertexCount and the index stream with setIndexCount, fill the streams, then call
 * uploadAll to create or invalidate their GL buffers; releaseAll frees them. Every stream uses
 * DrawDynamic usage.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class MeshBuffers {
    private Map<VertexField.Semantic, VertexStream> streams = new HashMap<>();
    private IndexStream indexStream;
    private int triangleCount;
    private int vertexCount;

    public MeshBuffers(ElementStream.VertexLayout vertexLayout, ElementStream.VertexLayout indexLayout, boolean normalized) {
        VertexField field;
        VertexStream stream;

        for (int i=0; i<vertexLayout.getFieldCount(); i++) {
            field = vertexLayout.getFieldAt(i);

            // The field is copied because the new layout's offset pass sets its offset to 0;
            // sharing it would change the offset stored in vertexLayout.
            stream = new VertexStream(
                    new ElementStream.VertexLayout().addField(field.copy()),
                    normalized, BufferObject.Usage.DrawDynamic);
            // Keyed by semantic, so when vertexLayout holds two fields with one semantic, only the
            // stream for the later one is kept.
            streams.put(field.semantic, stream);
        }

        indexStream = new IndexStream(indexLayout, normalized, BufferObject.Usage.DrawDynamic);
    }

    /**
     * Each getter returns null for a semantic the vertex layout lacks.
     */
    public VertexStream getPositionStream() {
        return streams.get(VertexField.Semantic.Position);
    }
    public VertexStream getTexCoords0Stream() {
        return streams.get(VertexField.Semantic.TexCoords0);
    }
    public VertexStream getTexCoords1Stream() {
        return streams.get(VertexField.Semantic.TexCoords1);
    }
    public VertexStream getNormalStream() {
        return streams.get(VertexField.Semantic.Normal);
    }
    public VertexStream getColorStream() {
        return streams.get(VertexField.Semantic.Color);
    }
    public VertexStream getStream(VertexField.Semantic semantic) {
        return streams.get(semantic);
    }
    public IndexStream getIndexStream() {
        return indexStream;
    }

    public void setVertexCount(int vertexCount) {
        for (VertexField.Semantic semantic : streams.keySet()) {
            streams.get(semantic).setVertexCount(vertexCount);
        }
        this.vertexCount = vertexCount;
    }

    public void setIndexCount(int indexCount) {
        if (indexStream != null) {
            indexStream.setVertexCount(indexCount);
        }
        // Integer division: 10 indices give 3 triangles and the extra index is ignored.
        this.triangleCount = indexCount / 3;
    }

    public int getTriangleCount() {
        return triangleCount;
    }
    public int getVertexCount() {
        return vertexCount;
    }

    /**
     * Call after the counts are set, since each stream's GL buffer keeps the ByteBuffer it was
     * created with.
     */
    public void uploadAll() {
        for (VertexField.Semantic semantic : streams.keySet()) {
            streams.get(semantic).ensureBuffer();
        }
        if (indexStream != null) {
            indexStream.ensureBuffer();
        }
    }

    public void releaseAll() {
        for (VertexField.Semantic semantic : streams.keySet()) {
            streams.get(semantic).release();
        }
        if (indexStream != null) {
            indexStream.release();
        }
    }
}

/*
 * Wraps a vertex source and adds a fixed per-element offset to its values, recomputing only when
 * the frame timestamp changes.
 */
package unnamed;

public class SumSource implements VertexSource {
    private VertexSource source;
    private int channels;
    private float[] output;
    private float[] offset;
    private long lastFrame = 0;

    public SumSource(VertexSource source, float[] offset, int channels) {
        this.source = source;
        this.channels = channels;
        // Stored by reference, so later edits to the caller's array affect the next update. The
        // array needs channels times vertex count entries.
        this.offset = offset;
        output = new float[channels * source.getVertexCount()];
    }

    @Override
    public void updateFrame(FaceResult frame) {
        if (lastFrame != frame.timestamp) {
            this.source.updateFrame(frame);
            addInto(output, source.getVertices(), source.getVertexCount());
            lastFrame = frame.timestamp;
        }
    }

    private void addInto(float[] out, float[] in, int count) {
        for (int i = 0; i < count; i++) {
            for (int k = 0; k < channels; k++) {
                // With 2 channels, a vertex (3, 4) with offset (1, -1) gives (4, 3).
                out[channels * i + k] = in[channels * i + k] + offset[channels * i + k];
            }
        }
    }

    @Override
    public int getVertexCount() {
        return source.getVertexCount();
    }

    @Override
    public float[] getVertices() {
        return output;
    }
}

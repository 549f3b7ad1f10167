/*
 * Wraps a vertex source and rescales every value along the line through (in1, out1) and (in2,
 * out2), recomputing only when the frame timestamp changes.
 */
package unnamed;

public class LinearMapSource implements VertexSource {
    private VertexSource source;
    private int channels;
    private float[] output;
    private float[] scaleOffset = new float[2];
    private long lastFrame = 0;

    public LinearMapSource(VertexSource source, int channels, float in1, float in2, float out1, float out2) {
        this.source = source;
        this.channels = channels;

        // Compute linear map y = ax + b
        float a = (out2 - out1) / (in2 - in1);
        float b = out1 - a * in1;
        scaleOffset[0] = a;
        scaleOffset[1] = b;

        // Sized once, so the source's vertex count must not grow later.
        output = new float[source.getVertexCount() * this.channels];
    }

    @Override
    public void updateFrame(FaceResult frame) {
        // Simple frame cache
        if (lastFrame != frame.timestamp) {
            this.source.updateFrame(frame);
            int count = source.getVertexCount();
            float[] values = source.getVertices();
            for (int i = 0; i < count; i++) {
                for (int k = 0; k < channels; k++) {
                    output[channels * i + k] = values[channels * i + k] * scaleOffset[0] + scaleOffset[1];
                }
            }
            lastFrame = frame.timestamp;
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

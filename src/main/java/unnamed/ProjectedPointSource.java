/*
 * Projects a source's 3D points to 2D coordinates on each new frame by running them through a
 * transform stack and dividing by w. Results are cached by frame timestamp.
 */
package unnamed;

import android.opengl.Matrix;

public class ProjectedPointSource implements VertexSource {
    protected float[] tmpPoint = new float[4];

    private VertexSource source;
    protected float[] output;

    private long lastFrame = 0;
    private MatrixStack matrixStack = new MatrixStack();

    private float[] inverseMatrix = new float[16];

    public ProjectedPointSource(VertexSource source, RenderContext context) {
        this.source = source;
        output = new float[this.source.getVertexCount() * 2];

        Matrix.invertM(inverseMatrix, 0, context.getState().getTransform(), 0);

        // This first transform is a placeholder that is overwritten with each frame's transform.
        // After it come model-view, projection, inverse view, a 0.5 scale in x and y and a 0.5
        // translation in x and y, all combined by MatrixStack.
        matrixStack.addTransform();
        RenderState state = context.getState();
        matrixStack.addMatrix(state.getTopModelView());
        matrixStack.addMatrix(state.getTopProjection());
        matrixStack.addMatrix(state.getInverseViewMatrix());
        matrixStack.addScale(0.5f, 0.5f, 1f);
        matrixStack.addTranslate(0.5f, 0.5f, 0f);
    }

    private void projectPoints(FaceResult frame, float[] output, float[] input, int vertexOffset, int vertexCount) {
        matrixStack.getTransform(0).setMatrix(frame.transform);

        for (int i = 0; i < vertexCount; i++) {
            // Input holds 3 floats per vertex and output holds 2. A transformed point (0.4, 0.2,
            // z, 2) is written as (0.2, 0.1), and w = 0 gives infinite or NaN results.
            MathUtils.transformPoint(tmpPoint, 0, matrixStack.getMatrix(), input, 3 * (vertexOffset + i));

            output[2 * (vertexOffset + i)] = tmpPoint[0] / tmpPoint[3];
            output[2 * (vertexOffset + i) + 1] = tmpPoint[1] / tmpPoint[3];
        }
    }

    @Override
    public void updateFrame(FaceResult frame) {
        // Simple frame cache
        if (lastFrame != frame.timestamp) {
            source.updateFrame(frame);
            projectPoints(frame, output, source.getVertices(), 0, source.getVertexCount());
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

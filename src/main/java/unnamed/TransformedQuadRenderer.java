package unnamed;

import android.opengl.Matrix;

/**
 * Draws quads mapped to arbitrary 2D screen coordinates.
 */
public class TransformedQuadRenderer extends TexturedQuadRenderer {
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float[] identityMatrix = new float[16];
    private float[] unusedMatrixF = new float[16];
    private float[] unusedMatrixG = new float[16];

    public TransformedQuadRenderer(DeviceConfig config) {
        super(config);
        Matrix.setIdentityM(identityMatrix, 0);
    }

    // Map normalized [0, 1] coordinates to clip space
    private void flipCoords(float[] coords) {
        // Coordinates are read as x, y, z triples. (0, 0) becomes (-1, 1) and (1, 1) becomes (1,
        // -1).
        for (int i = 0; i < coords.length / 3; i++) {
            // x-axis keeps its direction
            coords[i * 3 + 0] = MathUtils.interpolate(coords[i * 3], 0f, 1f, -1f, 1f);

            // y-axis is flipped from top to bottom
            coords[i * 3 + 1] = MathUtils.interpolate(coords[i * 3 + 1], 0f, 1f, 1f, -1f);

            // z-axis is the same
            coords[i * 3 + 2] = coords[i * 3 + 2];
        }
    }

    /**
     * Rectangle from the offset to offset plus scale, in 0..1 with y down. Offset 0.25 and scale
     * 0.5 cover clip -0.5..0.5.
     */
    private void updateVertices() {
        // Four corners of a square to form 2 triangles
        float[] squareCoords = new float[] {
                scaleX + offsetX, scaleY + offsetY, 0.0f,
                scaleX + offsetX, offsetY, 0.0f,
                offsetX, offsetY,  0.0f,
                offsetX + 0.0f, 0f + scaleY + offsetY, 0.0f };
        flipCoords(squareCoords);
        setPositions(squareCoords);

        // Texture coordinates in uv space
        float[] texCoords = new float[] {
                1.0f, 1f,
                1.0f, 0,
                0, 0,
                0, 1.0f };

        // Each corner gets the texture corner matching its position order, so the top-right corner
        // gets (1, 1).
        setTexCoords(texCoords);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        updateVertices();
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        updateVertices();
    }

    @Override
    public boolean shouldDraw(RenderState state) {
        if (super.shouldDraw(state)) {
            // Pushed only when drawing, because finishDraw, which pops, runs only when this
            // returns true.
            state.pushMatrices();   // must not affect subsequent draws

            // Draw with identity projection and model view
            Matrix.setIdentityM(state.getTopProjection(), 0);
            Matrix.setIdentityM(state.getTopModelView(), 0);

            // With identity matrices the positions pass through to clip space unchanged.
            modelTransform.setMatrix(identityMatrix);
            return true;
        }
        return false;
    }

    @Override
    public void finishDraw(RenderState state) {
        // Cleanup matrices
        state.popMatrices();
        super.finishDraw(state);
    }
}

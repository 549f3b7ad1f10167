/*
 * Draws a square of adjustable size and center with per-vertex colors through a fill shader. It
 * issues its draw call directly instead of going through the base draw sequence.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class ColorQuadRenderer extends BaseRenderer {
    private float width = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    float[] viewMatrix = new float[16];
    /**
     * Kept separately from the base class's private flag, so isReady and setEnabled here read and
     * write only this one.
     */
    private boolean visible = true;

    public ColorQuadRenderer(DeviceConfig config) {
        super(config);

        // Create 2 triangles to form a rectangle
        short[] indices = new short[] {0, 1, 2, 2, 3, 0};

        // Color coordinates
        float[] colorCoords = new float[] {
                1.0f, 1.0f, 1.0f, 1.0f,
                1.0f, 1.0f, 1.0f, 1.0f,
                1.0f, 1.0f, 1.0f, 1.0f,
                1.0f, 1.0f, 0.0f, 1.0f };

        int positionCount = 4; // 4 corners per quad
        int indexCount = 6;    // 2 triangles per quad

        // The position and color fields added in configure give a non-zero stride, so the base
        // constructor has already created renderable.
        renderable.setVertexCount(positionCount);
        renderable.setIndexCount(indexCount);

        // Field initializers have run by now, so the first vertices use width 1 and a zero offset.
        updateVertices();
        // Every corner is opaque white except the fourth, whose blue component is zero.
        renderable.getColorStream().putFloats(VertexField.Semantic.Color, colorCoords, 0, 0, positionCount);
        renderable.getIndexStream().putShorts(VertexField.Semantic.Index, indices, 0, 0, indexCount);
        Matrix.setLookAtM(viewMatrix, 0,  0.0f, 0.0f, 10.0f, 0.0f, 0.0f, -5.0f, 0.0f, 1.0f, 0.0f);
        program.setShader(new ColorFillShader(1.0f, 0.0f, 0.0f, 1.0f));
    }

    @Override
    public boolean isReady() {
        return visible;
    }

    @Override
    public void setEnabled(boolean visible) {
        this.visible = visible;
    }

    /**
     * Rebuilds the corners of a square with side width, centered at the offset. Width 1 and offset
     * (0.2, 0) give x from -0.3 to 0.7 and y from -0.5 to 0.5.
     */
    private void updateVertices() {
        // Four corners of a square to form 2 triangles
        float[] squareCoords = new float[] {
                -width/2.0f + offsetX, -width/2.0f + offsetY, 0.0f,
                width/2.0f + offsetX, -width/2.0f + offsetY, 0.0f,
                width/2.0f + offsetX,  width/2.0f + offsetY, 0.0f,
                -width/2.0f + offsetX,  width/2.0f + offsetY, 0.0f };

        int positionCount = 4; // 4 corners per quad
        renderable.getPositionStream().putFloats(VertexField.Semantic.Position, squareCoords, 0, 0, positionCount);
    }

    @Override
    public void configure(ElementStream.VertexLayout layout) {
        layout.addField(new VertexStream.PositionField());
        layout.addField(new VertexStream.ColorField());
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        updateVertices();
    }

    public void setWidth(float v) {
        width = v;
        updateVertices();
    }

    @Override
    public void initGl() {
        super.initGl();
    }

    /**
     * Skips shouldDraw, prepareDraw and finishDraw, so setDrawEnabled, the depth settings and the
     * base matrix uniform uploads do not apply. The model transform is reset and then multiplied
     * by the current projection.
     */
    @Override
    public void bindState(RenderState state) {
        // Setup matrices
        Transform t = getModelTransform();
        t.reset();
        t.multiply(state.getTopProjection());

        program.begin();
        program.bindMesh(renderable, 0);
        renderable.getIndexStream().drawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, 0);
        program.unbindMesh(renderable);
        program.end();
    }
}

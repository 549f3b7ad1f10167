/*
 * Draws a width-by-height textured rectangle centered at the origin, optionally without writing
 * depth.
 */
package unnamed;

import android.opengl.GLES20;

public class QuadRenderer extends BaseRenderer {
    public boolean depthMaskOn = true;

    public QuadRenderer(DeviceConfig config, float width, float height) {
        super(config);
        // Half extents: width 2 and height 1 put the corners at x = ±1 and y = ±0.5.
        float w2 = 0.5f * width;
        float h2 = 0.5f * height;

        // Four corners of a square to form 2 triangles
        float[] squareCoords = new float[] {
                -w2, -h2, 0.0f,
                w2, -h2, 0.0f,
                w2,  h2, 0.0f,
                -w2,  h2, 0.0f };

        // Texture coordinates in uv space
        float[] texCoords = new float[] {
                0.0f, 1.0f,
                1.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 0.0f };

        // Create 2 triangles to form a rectangle
        short[] indices = new short[] {0, 1, 2, 2, 3, 0};

        int positionCount = 4; // 4 corners per quad
        int indexCount = 6;    // 2 triangles per quad

        // Four vertices and six indices, forming triangles 0-1-2 and 2-3-0.
        renderable.setVertexCount(positionCount);
        renderable.setIndexCount(indexCount);

        renderable.getPositionStream().putFloats(VertexField.Semantic.Position, squareCoords, 0, 0, positionCount);
        // The v coordinate runs opposite to y, so the bottom-left corner samples (0, 1) and the
        // top-left corner samples (0, 0).
        renderable.getTexCoords0Stream().putFloats(VertexField.Semantic.TexCoords0, texCoords, 0, 0, positionCount);
        renderable.getIndexStream().putShorts(VertexField.Semantic.Index, indices, 0, 0, indexCount);
    }

    @Override
    public void configure(ElementStream.VertexLayout layout) {
        layout.addField(new VertexStream.PositionField());
        layout.addField(new VertexStream.TexCoordField());
    }

    @Override
    public void prepareDraw(RenderState state) {
        super.prepareDraw(state);

        // Applied after super.prepareDraw so that it overrides the depthMask value the base class
        // has just set.
        if (!depthMaskOn) {
            GLES20.glDepthMask(false);
        }
    }

    @Override
    public void finishDraw(RenderState state) {
        // Depth writes are turned back on before the base cleanup, so later draws write depth
        // again.
        if (!depthMaskOn) {
            GLES20.glDepthMask(true);
        }
        super.finishDraw(state);
    }
}

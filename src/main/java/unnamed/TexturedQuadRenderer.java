/*
 * Draws a quad spanning -1 to 1 in x and y with two texture-coordinate sets, and lets callers
 * replace its positions and its first set of coordinates.
 */
package unnamed;

public class TexturedQuadRenderer extends BaseRenderer {
    public TexturedQuadRenderer(DeviceConfig config) {
        super(config);
        // Four corners of a square to form 2 triangles
        float[] squareCoords = new float[] {
                1f, -1f, 0.0f,
                1f, 1f, 0.0f,
                -1f,  1f, 0.0f,
                -1f,  -1f, 0.0f };

        // Texture coordinates in uv space
        float[] texCoords = new float[] {
                1.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 1.0f,
                0.0f, 0.0f };

        // Create 2 triangles to form a rectangle
        short[] indices = new short[] {0, 1, 2, 2, 3, 0};

        int positionCount = 4; // 4 corners per quad
        int indexCount = 6;    // 2 triangles per quad

        renderable.setVertexCount(positionCount);
        renderable.setIndexCount(indexCount);

        // Each corner's uv equals ((x + 1) / 2, (y + 1) / 2). For example, (1, -1) samples (1, 0),
        // so the image is not flipped.
        renderable.getPositionStream().putFloats(VertexField.Semantic.Position, squareCoords, 0, 0, positionCount);
        renderable.getTexCoords0Stream().putFloats(VertexField.Semantic.TexCoords0, texCoords, 0, 0, positionCount);
        // The second coordinate set starts as a copy of the first, and setTexCoords does not
        // change it.
        renderable.getTexCoords1Stream().putFloats(VertexField.Semantic.TexCoords1, texCoords, 0, 0, positionCount);
        renderable.getIndexStream().putShorts(VertexField.Semantic.Index, indices, 0, 0, indexCount);
    }

    @Override
    public void configure(ElementStream.VertexLayout layout) {
        layout.addField(new VertexStream.PositionField());
        layout.addField(new VertexStream.TexCoordField());
        layout.addField(new VertexStream.TexCoordField(1, 2));
    }

    /**
     * Expects at least 8 floats, two per corner, in the same corner order as the constructor.
     */
    public void setTexCoords(float[] texCoords) {
        renderable.getTexCoords0Stream().putFloats(VertexField.Semantic.TexCoords0, texCoords, 0, 0, 4);
    }

    /**
     * Expects at least 12 floats, three per corner.
     */
    public void setPositions(float[] squareCoords) {
        renderable.getPositionStream().putFloats(VertexField.Semantic.Position, squareCoords, 0, 0, 4);
    }
}

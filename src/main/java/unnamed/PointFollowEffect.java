/*
 * Places a TransformedQuadRenderer's offset at one 2D face landmark plus a fixed offset, scaled by
 * 1/480.
 */
package unnamed;

public class PointFollowEffect extends RendererEffect {

    private int pointIndex;
    private float offsetX;
    private float offsetY;

    public PointFollowEffect(TransformedQuadRenderer target, String name,
                             int pointIndex, float offsetX, float offsetY) {
        super(target, name);

        this.pointIndex = pointIndex;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void reset() { }

    @Override
    public void apply(long timestamp, FaceResult face) {

        if(face != null) {

            // landmarks2d holds x,y pairs, so valid indices run below half its length; other
            // indices are skipped.
            if((pointIndex >= 0) && (pointIndex < face.landmarks2d.length / 2)) {

                TransformedQuadRenderer quadRenderer = (TransformedQuadRenderer) target;

                // For example, landmark x 240 with offsetX 0 gives an offset of 0.5.
                float dx = (face.landmarks2d[pointIndex * 2 + 0] + offsetX) / 480f;
                float dy = (face.landmarks2d[pointIndex * 2 + 1] + offsetY - 80f) / 480f;

                quadRenderer.setOffset(dx, dy);
            }
        }
    }
}

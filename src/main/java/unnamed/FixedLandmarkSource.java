/*
 * Vertex source that copies the first 357 frame landmarks and adds nothing.
 */
package unnamed;

public class FixedLandmarkSource extends BaseVertexSource {
	public FixedLandmarkSource() {
		allocateVertices(357);
	}
}

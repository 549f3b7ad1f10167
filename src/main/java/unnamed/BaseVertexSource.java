/*
 * Holds one xyz float triple per vertex in an array that subclasses size with allocateVertices. On
 * each new frame it copies the first vertexCount landmarks straight from landmarks3d.
 */
package unnamed;

public abstract class BaseVertexSource implements VertexSource {
	@Override
	public int getVertexCount() {
		return vertexCount;
	}

	@Override
	public float[] getVertices() {
		return vertices;
	}

	private int vertexCount = 0;
	protected float vertices[] = null;

	/**
	 * Subclasses must call this before the first frame, at three floats per vertex, so a count of
	 * 75 allocates 225 floats.
	 */
	protected void allocateVertices(int count) {
		vertexCount = count;
		vertices = new float[vertexCount * 3];
	}

	private long lastFrameId = 0;

	@Override
	public void updateFrame(FaceResult data) {
		// The copy runs once per distinct timestamp, and landmarks3d must hold at least
		// vertexCount * 3 floats.
		if(data.timestamp != lastFrameId) {
			for(int i = 0; i < vertexCount; ++i) {
				vertices[i * 3 + 0] = data.landmarks3d[i * 3 + 0];
				vertices[i * 3 + 1] = data.landmarks3d[i * 3 + 1];
				vertices[i * 3 + 2] = data.landmarks3d[i * 3 + 2];
			}
			lastFrameId = data.timestamp;
		}
	}
}

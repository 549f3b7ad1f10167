package unnamed;

/**
 * Interface for output of vertex data
 */
public interface VertexSource {
	/**
	 * Number of output vertices
	 * @return vertex count
	 */
	public int getVertexCount();

	/**
	 * Update generated data.
	 * @param result Face data for current frame.
	 */
	public void updateFrame(FaceResult result);

	/**
	 * Resulting data
	 * @return Data of {@link #getVertexCount()} vertices
	 */
	public float[] getVertices();
}

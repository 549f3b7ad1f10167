package unnamed;

/**
 * faceIndex picks which face in the result list this renderer follows.
 */
public class LandmarkRenderer extends BaseRenderer {
	FaceRegion region;
	protected int indexCount;
	protected VertexSource vertexSource;
	public int faceIndex = 0;
	public float radius = 20.0f;
	public boolean flipped = false;
	public boolean blended = false;

	@Override
	public void configure(ElementStream.VertexLayout layout) {
		layout.addField(new VertexStream.PositionField());
		layout.addField(new VertexStream.TexCoordField());
	}

	/**
	 * radius is read here as the ForeheadSource offset; a later radius needs a new source.
	 * Simple landmarks use 357 fixed vertices.
	 */
	public LandmarkRenderer(DeviceConfig config, FaceRegion region, boolean simpleLandmarks) {
		super(config);
		this.region = region;
		depthMask = false;
		depthTest = false;
		if(simpleLandmarks) vertexSource = new FixedLandmarkSource();
		else vertexSource = new ForeheadSource(region, radius);
		renderable.setVertexCount(vertexSource.getVertexCount());
	}

	/**
	 * modelTransform is reset before multiplying, so the face transform never accumulates across
	 * frames.
	 */
	public void updateFrame(FaceResult data) {
		modelTransform.reset();
		modelTransform.multiply(data.transform);
		vertexSource.updateFrame(data);
		renderable.getPositionStream().putFloats(VertexField.Semantic.Position,
				vertexSource.getVertices(), 0, 0, vertexSource.getVertexCount());
	}

	public void setIndices(short[] data) {
		indexCount = data.length;
		renderable.setIndexCount(indexCount);
		renderable.getIndexStream().putShorts(VertexField.Semantic.Index, data, 0, 0, indexCount);
	}

	/**
	 * Two values per vertex; an odd final value is dropped.
	 */
	public void setTexCoords(double[] data) {
		renderable.getTexCoords0Stream().putDoubles(VertexField.Semantic.TexCoords0, data, 0, 0, data.length / 2);
	}
}

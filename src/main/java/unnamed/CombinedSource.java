/*
 * Each new frame both inputs are updated first. Then, per vertex, the first two or three
 * components of A and B are added or subtracted. Inputs are read with one stride and the result is
 * written with another.
 */
package unnamed;

/**
 * Vertex source that creates vertices from two {@link VertexSource} instances for each frame using an arithmetic operation
 */
public class CombinedSource implements VertexSource {
	public enum Operation {
		Add,
		Subtract
	}

	private VertexSource sourceA;
	private VertexSource sourceB;
	private Operation operation;
	private float[] result;
	private long lastFrameId = 0;
	private int inputStride;
	private int outputStride;

	public CombinedSource(VertexSource sourceA, VertexSource sourceB, Operation operation, int inputStride, int outputStride) {
		this.operation = operation;
		this.sourceA = sourceA;
		this.sourceB = sourceB;
		// The result length is fixed from A's vertex count at construction, and B must supply at
		// least as many vertices at inputStride.
		result = new float[this.sourceA.getVertexCount() * outputStride];
		this.outputStride = outputStride;
		this.inputStride = inputStride;
	}

	@Override
	public void updateFrame(FaceResult data) {
		// Repeated calls with the same timestamp skip everything, including updating both inputs.
		if(lastFrameId != data.timestamp) {
			sourceA.updateFrame(data);
			sourceB.updateFrame(data);
			float[] a = sourceA.getVertices();
			float[] b = sourceB.getVertices();
			// With inputStride 3 and outputStride 2, vertex 1 reads a[3] and a[4] and writes
			// result[2] and result[3]. The third component is combined only when outputStride
			// exceeds 2.
			for(int i = 0; i < sourceA.getVertexCount(); ++i) {
				switch(operation) {
					case Add:
						result[outputStride * i] = a[inputStride * i] + b[inputStride * i];
						result[outputStride * i + 1] = a[inputStride * i + 1] + b[inputStride * i + 1];
						if(outputStride > 2) {
							result[outputStride * i + 2] = a[inputStride * i + 2] + b[inputStride * i + 2];
						}
					break;
					case Subtract:
						result[outputStride * i] = a[inputStride * i] - b[inputStride * i];
						result[outputStride * i + 1] = a[inputStride * i + 1] - b[inputStride * i + 1];
						if(outputStride > 2) {
							result[outputStride * i + 2] = a[inputStride * i + 2] - b[inputStride * i + 2];
						}
					break;
				}
			}
			lastFrameId = data.timestamp;
		}
	}

	@Override
	public int getVertexCount() {
		return sourceA.getVertexCount();
	}

	@Override
	public float[] getVertices() {
		return result;
	}
}

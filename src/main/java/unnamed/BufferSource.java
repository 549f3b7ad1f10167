/*
 * Vertex source holding a fixed snapshot of positions read from a byte buffer at construction;
 * later frames never change it.
 */
package unnamed;

import java.nio.ByteBuffer;

public class BufferSource implements VertexSource {
	public BufferSource(ByteBuffer fb, int vertexCount) {
		vertices = new float[vertexCount * 3];
		for(int i = 0; i < vertexCount * 3; ++i) {
			// Absolute reads at byte offset i * 4 use the buffer's byte order and leave its
			// position untouched.
			vertices[i] = fb.getFloat(i * 4);
		}
	}

	@Override
	public void updateFrame(FaceResult data) {
		//no-op
	}

	@Override
	public int getVertexCount() {
		return vertices.length / 3;
	}

	@Override
	public float[] getVertices() {
		return vertices;
	}

	static final double[] defaultValues = new double[] { 0, 0, 0, 0, 0, 50, 0, 0, 0 };
	static final short[] triangleIndices = new short[] { 0, 1, 2 };
	float[] vertices = null;
}

/*
 * Reads Wavefront OBJ text into MeshBuffers. parseObj streams the text in chunks and hands each
 * line whose keyword is v, vt, vn or f to the matching LineListener, together with the character
 * offsets of its tokens. Both loaders parse twice: a pass with VertexCounter listeners sizes the
 * buffers, then a pass with writer listeners fills them, so the StreamOpener must return a fresh
 * stream for each call. loadSimpleMesh keeps the file's position indices, while loadMesh gives
 * every triangle corner its own vertex so that separately indexed attributes line up.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import unnamed.ElementStream.VertexLayout;
import unnamed.IndexStream.IndexField;
import unnamed.VertexField.Semantic;
import unnamed.VertexStream.NormalField;
import unnamed.VertexStream.PositionField;
import unnamed.VertexStream.TexCoordField;

public class MeshLoader {
	/**
	 * offsets[0] is the end of the keyword, and value token k (counted from 1) spans offsets[2k-1]
	 * up to offsets[2k]; tokens is the number of filled entries.
	 */
	public interface LineListener {
		void onLine(char[] chars, int[] offsets, int tokens);
	}

	/**
	 * Only newline-terminated lines are reported, so a last line with no newline is dropped when
	 * the stream ends; a null listener skips that kind of line.
	 */
	private static void parseObj(InputStream in, LineListener vertexPosition, LineListener vertexTexcoord, LineListener vertexNormal, LineListener facePosition) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		CharChunkReader chunks = new CharChunkReader(32768);

		int parsed = 0;
		int parsing = 0;
		char[] chars = chunks.readChunk(reader, 0);
		// An empty stream has no lines.
		if (chars == null)
			return;
		int[] tokens = new int[40];

		for (;;) {
			while (parsed < chunks.getFilled() && chars[parsed] != '\n')
				parsed++;

			if (parsed > chunks.getFilled()) {
				throw new RuntimeException("this is not possible");
			} else if (parsed == chunks.getFilled()) {
				// chunk finished, the unfinished line is carried over into the next chunk
				parsed = chunks.getFilled() - parsing;

				// After the copy the partial line starts at index 0 with its first (filled -
				// parsing) chars already scanned, so parsed points just past them, e.g. filled
				// 32768 and parsing 32700 resume scanning at 68.
				chars = chunks.readChunk(reader, parsing);
				if (chars == null)
					break;

				parsing = 0;
			} else {
				// line found
				int tokenCount = 0;

				// For "v 1 2 3" the boundaries are 1, 2,3, 4,5, 6,7 (line end), 7 entries; the
				// keyword length is offsets[0] minus the line start.
				if (chars[parsing] == 'v' || chars[parsing] == 'f') {
					boolean separator = true;

					for (int i = parsing; i < parsed; i++) {
						if (chars[i] == ' ' && separator) {
							tokens[tokenCount++] = i;
							separator = false;
						} else if (chars[i] != ' ' && !separator) {
							tokens[tokenCount++] = i;
							separator = true;
						}
					}
					tokens[tokenCount++] = parsed;

					// Keyword length picks the listener: length 1 means v or f, and length 2 with
					// t or n second means vt or vn; any other keyword, such as vp, is ignored.
					if (tokens[0] - parsing == 1) {
						if (chars[parsing] == 'v' && vertexPosition != null) {
							vertexPosition.onLine(chars, tokens, tokenCount);
						}
						if (chars[parsing] == 'f' && facePosition != null) {
							facePosition.onLine(chars, tokens, tokenCount);
						}
					}

					if (tokens[0] - parsing == 2) {
						if (chars[parsing] == 'v' && chars[parsing + 1] == 't'
								&& vertexTexcoord != null) {
							vertexTexcoord.onLine(chars, tokens, tokenCount);
						}
						if (chars[parsing] == 'v' && chars[parsing + 1] == 'n'
								&& vertexNormal != null) {
							vertexNormal.onLine(chars, tokens, tokenCount);
						}
					}
				}

				parsing = parsed + 1;
				parsed++;
			}

		}
	}

	/**
	 * A pair of fixed-size buffers that lets a line cut off at the end of one chunk continue at
	 * the start of the next; filled counts the valid chars in the buffer last returned.
	 */
	static class CharChunkReader {
		private int capacity;
		private char[] front;
		private char[] back;
		private int filled;

		public CharChunkReader(int capacity) {
			this.capacity = capacity;
			this.front = new char[capacity];
			this.back = new char[capacity];
			this.filled = 0;
		}

		protected char[] swapBuffers() {
			char[] temp = front;
			front = back;
			back = temp;

			return front;
		}

		public int getFilled() {
			return filled;
		}

		/**
		 * Copies the unconsumed tail front[offset, filled) to the start of the back buffer, reads
		 * after it and swaps, so the back buffer becomes the returned one. For example, filled
		 * 32768 with offset 32700 keeps 68 chars and reads up to 32700 more. The first call has
		 * filled 0, so nothing is copied, and at end of stream it returns null and drops the kept
		 * tail.
		 */
		public char[] readChunk(BufferedReader reader, int offset) throws IOException {
			int rest = filled - offset;
			System.arraycopy(front, offset, back, 0, rest);
			filled = reader.read(back, rest, capacity - rest);

			if (filled == -1)
				return null;

			filled += rest;

			return swapBuffers();
		}
	}

	/**
	 * Parses a line's value tokens into values, up to the field's component count, and skips extra
	 * tokens. The array is reused across lines, so components a line lacks, or those after a
	 * malformed number, keep the previous line's values.
	 */
	static class FloatLineParser implements LineListener {
		protected VertexLayout layout;
		protected Semantic attributeType;
		protected VertexField attribute;
		int offset;
		protected float[] values;

		public FloatLineParser(VertexLayout layout, Semantic type) {
			this.layout = layout;
			this.attributeType = type;
			this.attribute = this.layout.getFieldBySemantic(this.attributeType);
			this.offset = 0;
			this.values = new float[this.attribute.getCount()];
		}

		@Override
		public void onLine(char[] chars, int[] offsets, int tokens) {
			try {
				// (tokens + 1) / 2 counts the keyword plus each value, so 7 entries allow i = 1 to
				// 3; the second bound caps i at the field's component count.
				for (int i = 1; i < Math.min((tokens + 1) / 2, this.attribute.getCount() + 1); i++) {
					this.values[i - 1] = FloatParser.parseFloat(chars, offsets[i * 2 - 1], offsets[i * 2], 6);
				}
			} catch (FloatParser.ParseException ex) {
				Log.i("MeshHelper", "invalid float number occured in the stream");
			}
		}
	}

	/**
	 * Appends each line's values in order through a float view, so line n fills floats n*count up
	 * to (n+1)*count - 1.
	 */
	static class FloatBufferWriter extends FloatLineParser {
		private FloatBuffer floatBuffer;

		public FloatBufferWriter(ByteBuffer buffer, VertexLayout layout, Semantic type) {
			super(layout, type);

			this.floatBuffer = buffer.asFloatBuffer();
			this.floatBuffer.position(0);
		}

		@Override
		public void onLine(char[] chars, int[] offsets, int tokens) {
			super.onLine(chars, offsets, tokens);

			this.floatBuffer.put(values);
		}

	}

	/**
	 * Also keeps the per-component min and max of positions. componentCount holds the number of
	 * position components; bounds is laid out {min0, max0, min1, max1, ...}.
	 */
	static class BoundsTracker extends FloatBufferWriter {
		public float[] bounds;
		public int componentCount;

		public BoundsTracker(ByteBuffer buffer, VertexLayout layout) {
			super(buffer, layout, Semantic.Position);
			this.componentCount = layout.getFieldBySemantic(Semantic.Position).getCount();
			this.bounds = new float[this.componentCount * 2];

			for (int i = 0; i < this.componentCount * 2; i++) {
				// NaN marks a component with no value yet; the explicit checks below are needed
				// because Math.min and Math.max return NaN when either argument is NaN.
				this.bounds[i] = Float.NaN;
			}
		}

		@Override
		public void onLine(char[] chars, int[] offsets, int tokens) {
			super.onLine(chars, offsets, tokens);

			for (int i = 0; i < this.componentCount; i++) {
				if (Float.isNaN(this.bounds[i * 2])) {
					this.bounds[i * 2] = this.values[i];
				} else {
					this.bounds[i * 2] = Math.min(this.values[i], this.bounds[i * 2]);
				}

				if (Float.isNaN(this.bounds[i * 2 + 1])) {
					this.bounds[i * 2 + 1] = this.values[i];
				} else {
					this.bounds[i * 2 + 1] = Math.max(this.values[i], this.bounds[i * 2 + 1]);
				}
			}
		}
	}

	/**
	 * Works like FloatBufferWriter on the first texture-coordinate field, but writes 1 − v in
	 * place of the second value, e.g. 0.25 becomes 0.75; the field needs at least two components.
	 */
	static class TexCoordWriter extends FloatLineParser {
		private FloatBuffer floatBuffer;

		public TexCoordWriter(ByteBuffer buffer, VertexLayout layout) {
			super(layout, Semantic.TexCoords0);

			this.floatBuffer = buffer.asFloatBuffer();
			this.floatBuffer.position(0);
		}

		@Override
		public void onLine(char[] chars, int[] offsets, int tokens) {
			super.onLine(chars, offsets, tokens);

			// flip Y-texcoord
			this.values[1] = 1.0f - this.values[1];
			this.floatBuffer.put(values);
		}

	}

	/**
	 * Turns face lines into 0-based index streams for positions, texture coordinates and normals,
	 * and a null buffer skips its stream. A corner may be p, p/t, p//n or p/t/n, and a missing
	 * part takes the position index, so "5//2" gives position 4, texcoord 4 and normal 1. Polygons
	 * become a fan around the first corner: "f 1 2 3 4" writes 0,1,2 and then 0,2,3, three entries
	 * per triangle.
	 */
	static class FaceIndexWriter implements LineListener {
		private ShortBuffer positionBuffer;
		private ShortBuffer texCoordBuffer;
		private ShortBuffer normalBuffer;

		private short[] positionIndices = new short[3];
		private short[] texCoordIndices = new short[3];
		private short[] normalIndices = new short[3];

		public FaceIndexWriter(ByteBuffer positionBuffer, ByteBuffer texCoordBuffer, ByteBuffer normalBuffer) {
			if (positionBuffer != null)
				this.positionBuffer = positionBuffer.asShortBuffer();
			if (texCoordBuffer != null)
				this.texCoordBuffer = texCoordBuffer.asShortBuffer();
			if (normalBuffer != null)
				this.normalBuffer = normalBuffer.asShortBuffer();
		}

		@Override
		public void onLine(char[] chars, int[] tokens, int tokenCount) {
			try {
				for (int i = 1; i < (tokenCount + 1) / 2; i++) {
					short positionOffset = 0;
					short texcoordOffset = 0;
					short normalOffset = 0;

					int offset = tokens[i * 2 - 1];
					int limit = tokens[i * 2];
					int prevOffset = offset;

					boolean hasVertex = false;
					boolean hasTexCoord = false;

					for (int j = offset; j < limit; j++) {
						// The first slash ends the position. A second slash right after it (an
						// empty texcoord) marks p//n; otherwise the text between the two slashes
						// is the texcoord.
						if (chars[j] == '/') {
							if (!hasVertex) {
								positionOffset = (short) (FloatParser.parseShort(chars, offset, j) - 1);
								texcoordOffset = positionOffset;
								normalOffset = positionOffset;
								hasVertex = true;
								prevOffset = j + 1;
							} else {
								if (j - prevOffset > 0) {
									if (!hasTexCoord) {
										texcoordOffset = (short) (FloatParser.parseShort(chars,
												prevOffset, j) - 1);
										hasTexCoord = true;
										prevOffset = j + 1;
									}
								} else {
									hasTexCoord = true;
									prevOffset = j + 1;

									texcoordOffset = positionOffset;
								}
							}
						}
					}

					// Whatever follows the last slash is parsed here: the only number when there
					// is no slash, the texcoord of p/t, or the normal of p/t/n and p//n.
					if (!hasVertex) {
						positionOffset = (short) (FloatParser.parseShort(chars, offset, limit) - 1);
						texcoordOffset = positionOffset;
						normalOffset = positionOffset;
					} else if (!hasTexCoord) {
						texcoordOffset = (short) (FloatParser.parseShort(chars, prevOffset, limit) - 1);
					} else {
						normalOffset = (short) (FloatParser.parseShort(chars, prevOffset, limit) - 1);
					}

					if (i - 1 < 3) {
						positionIndices[i - 1] = positionOffset;
						texCoordIndices[i - 1] = texcoordOffset;
						normalIndices[i - 1] = normalOffset;
					} else {
						// polygons are split into a fan around the first corner
						if (positionBuffer != null) {
							positionBuffer.put(positionIndices[0]);
							positionBuffer.put(positionIndices[2]);
						}
						if (texCoordBuffer != null) {
							texCoordBuffer.put(texCoordIndices[0]);
							texCoordBuffer.put(texCoordIndices[2]);
						}
						if (normalBuffer != null) {
							normalBuffer.put(normalIndices[0]);
							normalBuffer.put(normalIndices[2]);
						}

						// the current corner is the previous one of the next triangle
						positionIndices[2] = positionOffset;
						texCoordIndices[2] = texcoordOffset;
						normalIndices[2] = normalOffset;
					}

					if (positionBuffer != null)
						positionBuffer.put(positionOffset);
					if (texCoordBuffer != null)
						texCoordBuffer.put(texcoordOffset);
					if (normalBuffer != null)
						normalBuffer.put(normalOffset);
				}
			} catch (FloatParser.ParseException ex) {
				// the rest of a malformed face is skipped, and so is its unfinished first triangle:
				// whole triangles take three entries each
				if (positionBuffer != null)
					positionBuffer.position(positionBuffer.position() / 3 * 3);
				if (texCoordBuffer != null)
					texCoordBuffer.position(texCoordBuffer.position() / 3 * 3);
				if (normalBuffer != null)
					normalBuffer.position(normalBuffer.position() / 3 * 3);
			}
		}
	}

	/**
	 * Adds one per call, except that a face with c corners adds c − 2, the triangles of its fan.
	 * For example, "f 1 2 3 4" has 9 boundaries, so 4 corners and 2 triangles. The last keyword
	 * char is 'f' only for faces.
	 */
	public static class VertexCounter implements LineListener {
		public int count = 0;

		@Override
		public void onLine(char[] chars, int[] tokens, int tokenCount) {
			if (chars[tokens[0] - 1] == 'f') {
				count += ((tokenCount - 1) / 2 - 2);
			} else {
				count++;
			}
		}
	}

	public static interface StreamOpener {
		InputStream open(String assetName) throws IOException;
	}

	/**
	 * Gathers attributes into corner order: for each entry i, element attributeIndexBuffer[i] of
	 * attributeBuffer is copied to element indexBuffer[i] of outputBuffer. attrArity is the
	 * component count, e.g. a size of 12 with a byte size of 4 gives 3. Only unsigned-short and
	 * float components are copied. The short views begin at each buffer's current position, so
	 * callers must have rewound them.
	 */
	private static void fillIndexedAttribute(ByteBuffer indexBuffer, ByteBuffer attributeIndexBuffer, ByteBuffer attributeBuffer,
			ByteBuffer outputBuffer, VertexLayout layout, Semantic type) {
		ShortBuffer indexBufferS = indexBuffer.asShortBuffer();
		ShortBuffer attributeIndexBufferS = attributeIndexBuffer.asShortBuffer();
		VertexField attr = layout.getFieldBySemantic(type);
		int attrArity = attr.getSize() / attr.getByteSize();

		for (int i = 0; i < attributeIndexBufferS.limit(); i++) {
			// Indices are unsigned shorts, so 40000 stays 40000 rather than turning negative.
			int attrIndex = attributeIndexBufferS.get(i) & 0xFFFF;
			int outputIndex = indexBufferS.get(i) & 0xFFFF;

			attributeBuffer.position(attrIndex * attr.getSize());
			outputBuffer.position(layout.getStride() * outputIndex + attr.getOffset());
			for (int j = 0; j < attrArity; j++) {
				switch (attr.getType()) {
					case GLES20.GL_UNSIGNED_SHORT:
						outputBuffer.putShort(attributeBuffer.getShort());
						break;
					case GLES20.GL_FLOAT:
						outputBuffer.putFloat(attributeBuffer.getFloat());
						break;
				}
			}
		}
	}

	/**
	 * Uses only positions and the position part of faces. Vertices keep the file's order, and the
	 * index stream holds three entries for each fan triangle.
	 */
	public static MeshBuffers loadSimpleMesh(StreamOpener opener, String name, boolean managed) throws IOException {
		long t1 = System.nanoTime();
		VertexCounter vertexCounter = new VertexCounter();
		VertexCounter faceCounter = new VertexCounter();

		try (InputStream in = opener.open(name)) {
			// In the counting pass vertexCounter sees only v lines, and faceCounter counts
			// triangles rather than face lines.
			parseObj(in, vertexCounter, null, null, faceCounter);
		}

		VertexLayout vertexLayout = new VertexLayout().addField(new PositionField());
		VertexLayout indexLayout = new VertexLayout().addField(new IndexField());

		ByteBuffer positionStream = ElementStream.allocateBuffer(vertexLayout, vertexCounter.count);
		FloatBufferWriter positionListener = new FloatBufferWriter(positionStream, vertexLayout, Semantic.Position);
		ByteBuffer indexStream = ElementStream.allocateBuffer(indexLayout, faceCounter.count * 3);
		FaceIndexWriter indexListener = new FaceIndexWriter(indexStream, null, null);

		try (InputStream in = opener.open(name)) {
			parseObj(in, positionListener, null, null, indexListener);
		}

		MeshBuffers result = new MeshBuffers(vertexLayout, indexLayout, managed);

		result.setVertexCount(vertexCounter.count);
		result.getPositionStream().putFromBuffer(Semantic.Position, positionStream, vertexLayout, 0, 0, vertexCounter.count);

		result.setIndexCount(faceCounter.count * 3);
		result.getIndexStream().putFromBuffer(Semantic.Index, indexStream, indexLayout, 0, 0, faceCounter.count * 3);

		long t2 = System.nanoTime();
		Log.i("MeshHelper", "loading " + name + " takes " + (t2 - t1) / 1000000 + "ms");

		return result;
	}

	/**
	 * Builds a non-indexed mesh in which every triangle corner gets its own vertex, so a cube with
	 * 8 positions and 12 triangles yields 36 vertices and indices 0 to 35. Attributes are first
	 * read in file order, then gathered per corner by fillIndexedAttribute. Only attributes that
	 * appear in the file enter the layout.
	 */
	public static MeshBuffers loadMesh(StreamOpener opener, String name, boolean managed)
			throws IOException {
		long t1 = System.nanoTime();

		VertexCounter vertexCounter = new VertexCounter();
		VertexCounter texCoordCounter = new VertexCounter();
		VertexCounter normalCounter = new VertexCounter();
		VertexCounter faceCounter = new VertexCounter();

		try (InputStream in = opener.open(name)) {
			parseObj(in, vertexCounter, texCoordCounter, normalCounter, faceCounter);
		}

		VertexLayout vertexLayout = new VertexLayout().addField(new PositionField());
		VertexLayout texLayout = new VertexLayout().addField(new TexCoordField());
		VertexLayout normalLayout = new VertexLayout().addField(new NormalField());
		VertexLayout indexLayout = new VertexLayout().addField(new IndexField());

		ByteBuffer positionMemory = ElementStream.allocateBuffer(vertexLayout, vertexCounter.count);
		ByteBuffer texCoordMemory = ElementStream.allocateBuffer(texLayout, texCoordCounter.count);
		ByteBuffer normalMemory = ElementStream.allocateBuffer(normalLayout, normalCounter.count);

		ByteBuffer positionOutput = ElementStream.allocateBuffer(vertexLayout, faceCounter.count * 3);
		ByteBuffer texOutput = ElementStream.allocateBuffer(texLayout, faceCounter.count * 3);
		ByteBuffer normalOutput = ElementStream.allocateBuffer(normalLayout, faceCounter.count * 3);

		ByteBuffer positionIndexBuffer = ElementStream.allocateBuffer(indexLayout, faceCounter.count * 3);
		ByteBuffer texCoordIndexBuffer = ElementStream.allocateBuffer(indexLayout, faceCounter.count * 3);
		ByteBuffer normalIndexBuffer = ElementStream.allocateBuffer(indexLayout, faceCounter.count * 3);

		BoundsTracker positionListener = new BoundsTracker(positionMemory, vertexLayout);
		TexCoordWriter texCoordListener = new TexCoordWriter(texCoordMemory, texLayout);
		FloatBufferWriter normalListener = new FloatBufferWriter(normalMemory, normalLayout, Semantic.Normal);
		FaceIndexWriter indexListener = new FaceIndexWriter(positionIndexBuffer, texCoordIndexBuffer, normalIndexBuffer);

		try (InputStream in = opener.open(name)) {
			parseObj(in, positionListener, texCoordListener, normalListener, indexListener);
		}

		// An identity list 0, 1, 2, … that serves both as the output order for
		// fillIndexedAttribute and as the final index stream; from 32768 up the values are stored
		// as negative shorts and read back as unsigned.
		ByteBuffer indexStream = ElementStream.allocateBuffer(indexLayout, faceCounter.count * 3);
		for (int i = 0; i < faceCounter.count * 3; i++) {
			indexStream.putShort((short) i);
		}
		// The rewind is needed because the puts left the position at the end, and the short views
		// made in fillIndexedAttribute start there, so they would be empty.
		indexStream.position(0);

		VertexLayout layout = new VertexLayout();
		if (vertexCounter.count != 0) {
			layout.addField(new PositionField());
		}
		if (texCoordCounter.count != 0) {
			layout.addField(new TexCoordField());
		}
		if (normalCounter.count != 0) {
			layout.addField(new NormalField());
		}

		MeshBuffers result = new MeshBuffers(layout, indexLayout, managed);
		result.setVertexCount(faceCounter.count * 3);

		if (vertexCounter.count != 0) {
			fillIndexedAttribute(indexStream, positionIndexBuffer, positionMemory, positionOutput, vertexLayout, Semantic.Position); 
			result.getPositionStream().putFromBuffer(Semantic.Position, positionOutput, vertexLayout, 
					0, 0, faceCounter.count * 3);
		}

		if (texCoordCounter.count != 0) {
			fillIndexedAttribute(indexStream, texCoordIndexBuffer, texCoordMemory, texOutput, texLayout, Semantic.TexCoords0);
			result.getTexCoords0Stream().putFromBuffer(Semantic.TexCoords0, texOutput, texLayout, 
					0, 0, faceCounter.count * 3);
		}

		if (normalCounter.count != 0) {
			fillIndexedAttribute(indexStream, normalIndexBuffer, normalMemory, normalOutput, normalLayout, Semantic.Normal);
			result.getNormalStream().putFromBuffer(Semantic.Normal, normalOutput, normalLayout, 
					0, 0, faceCounter.count * 3);
		}

		result.setIndexCount(faceCounter.count * 3);
		result.getIndexStream().putFromBuffer(Semantic.Index, indexStream, indexLayout, 0, 0, faceCounter.count * 3);

		long t2 = System.nanoTime();
		Log.i("MeshHelper", "loading " + name + " takes " + (t2 - t1) / 1000000 + "ms");

		return result;
	}
}

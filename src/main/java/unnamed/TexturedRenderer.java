/*
 * Landmark renderer that textures the face with the state's current texture, sampled at each
 * vertex's projected position. bindContext builds the projection source, and initGl picks the
 * texture-coordinate stream the shader declares. updateFrame fills that stream, so bindContext and
 * initGl must both run before the first frame. The frame's confidence drives the brightness
 * uniforms.
 */
package unnamed;

public class TexturedRenderer extends LandmarkRenderer {

	private float brightness = 0.5f;
	protected VertexSource texCoordSource;
	private VertexStream texAttribute;
	private VertexField.Semantic texCoordTarget;

	public TexturedRenderer(DeviceConfig config, FaceRegion region,
			boolean simpleLandmarks) {
		super(config, region, simpleLandmarks);
		depthMask = false;
	}

	@Override
	public void configure(ElementStream.VertexLayout layout) {
		super.configure(layout);
		layout.addField(new VertexStream.TexCoordField(1, 2));
	}

	@Override
	public void release() {
		// After release, bindContext must run again before updateFrame, which reads
		// texCoordSource.
		texCoordSource = null;
	}

	@Override
	public boolean shouldDraw(RenderState state) {
		if(super.shouldDraw(state)) {
			// Uses unit 1 when the program has it, else unit 0.
			if(program.hasTextureUnit(1)) {
				program.bindTextureAt(1, state.getTexture());
			} else {
				program.bindTextureAt(0, state.getTexture());
			}
			setTransform(state.getTransform());
			return true;
		}
		return false;
	}

	@Override
	public void updateFrame(FaceResult data) {
		super.updateFrame(data);
		texCoordSource.updateFrame(data);
		brightness = data.confidence;
		texAttribute.putFloats(texCoordTarget, texCoordSource.getVertices(), 0, 0, texCoordSource.getVertexCount());
	}

	@Override
	public void prepareDraw(RenderState state) {
		if(program.hasUniform("u_STMatrix1")) {
			// Indices 12 and 13 hold the x and y translation of a column-major 4x4 matrix, so the
			// second texture matrix loses its translation.
			stMatrix[12] = 0.0f;
			stMatrix[13] = 0.0f;
			program.setUniform("u_STMatrix1", stMatrix);
		}
		// Confidence 0.5 and average brightness 0.4 give 2 × 0.5 × 0.4 = 0.4. The default of 0.5
		// before any frame makes the factor 1.
		program.setUniform("u_Brightness", 2.0f * brightness * program.getAverageBrightness());
		program.setUniform("u_BackgroundInfluence", brightness);
		program.setUniform("u_BackgroundAverage", program.getBackgroundAverage());
		super.prepareDraw(state);
	}

	@Override
	public void bindContext(RenderContext context) {
		super.bindContext(context);
		texCoordSource = new ProjectedPointSource(vertexSource, renderContext);
	}

	@Override
	public void initGl() {
		super.initGl();
		// Shaders declaring a_TexCoordinate1 get TexCoords1; others get TexCoords0, which
		// overwrites the base coordinates.
		if(program.hasAttribute("a_TexCoordinate1")) {
			texAttribute = renderable.getTexCoords1Stream();
			texCoordTarget = VertexField.Semantic.TexCoords1;
		} else {
			texAttribute = renderable.getTexCoords0Stream();
			texCoordTarget = VertexField.Semantic.TexCoords0;
		}
	}
}

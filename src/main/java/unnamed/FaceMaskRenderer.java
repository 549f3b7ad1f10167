/*
 * Renders a face effect in stages. Displaced face triangles, plus optional mask triangles, are
 * drawn with an offset-encoding shader into a depth-tested framebuffer, then blurred horizontally
 * and vertically. The camera frame is copied into an overlay framebuffer, and a final pass decodes
 * the blurred result over it. Texture coordinates come from the 2D difference between projected
 * displaced and undisplaced positions. Landmark offsets, scale and mask must be set before
 * bindContext, which builds the framebuffers and vertex chains. initGl uploads them, updateFrame
 * marks the mask dirty, and bindState redraws it lazily before compositing.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class FaceMaskRenderer extends LandmarkRenderer {

	/**
	 * Per-vertex offsets for the mask mesh, already multiplied by landmarkScale; bindContext reads
	 * them when a mask is set.
	 */
	private float[] maskPoints;
	/**
	 * Offsets added to the face vertices to build displacedSource. bindContext reads them, so
	 * setLandmarks must come first.
	 */
	private float[] landmarkPoints;
	private VertexSource texCoordSource;
	private VertexSource displacedSource;
	/**
	 * Composes maskPose, maskModelView and maskProjection, added in that order in bindContext,
	 * into the u_MVPMatrix of the mask draw.
	 */
	private MatrixStack maskMatrixStack = new MatrixStack();
	private ElementStream.VertexLayout indexLayout;
	private ElementStream.VertexLayout vertexLayout;
	private MeshBuffers faceMesh;
	private SceneNode shader;
	private Transform maskPose;
	private Transform maskProjection;
	private Transform maskModelView;
	private float[] texMatrix = new float[16];
	/**
	 * Applied only when setLandmarks or setMaskLandmarks copy their input, so a later change
	 * leaves stored points as they were.
	 */
	protected float landmarkScale = 1.0f;
	private float[] tempMatrix = new float[16];
	private RenderState passState;

	public void setLandmarkScale(float value) {
		landmarkScale = value;
	}

	/**
	 * Two-pass Gaussian blur, horizontal then vertical, each stepping one texel per axis; at width
	 * 720 the x step is 1/720.
	 */
	private ShaderPass createBlurFramebuffer(DeviceConfig config, int width, int height, boolean createDepth) {
		ShaderPass blur = new ShaderPass(config, width, height, createDepth);
		SceneNode blurX = new SceneNode();
		SceneNode blurY = new SceneNode();

		blurX.setShader(new GaussianBlurShader(BlurShaderBase.BlurDirection.Horizontal, 21));
		blurY.setShader(new GaussianBlurShader(BlurShaderBase.BlurDirection.Vertical, 21));

		blurX.setSlot(1, 0);
		blurY.setSlot(1, 0);

		blurX.setUniform("u_Sigma", 10.0f);
		blurY.setUniform("u_Sigma", 10.0f);

		blurX.setUniform("u_BlurSize", 1.0f / width, 1.0f / height);
		blurY.setUniform("u_BlurSize", 1.0f / width, 1.0f / height);

		blur.addShaders(new SceneNode[] {blurX, blurY});
		return blur;
	}

	public FaceMaskRenderer(DeviceConfig config, FaceRegion region, boolean simpleLandmarks) {
		super(config, region, simpleLandmarks);
		// The face mesh and mask mesh share these layouts: short indices, three-component
		// positions and two-component TexCoords0.
		indexLayout = new ElementStream.VertexLayout().addField(new IndexStream.IndexField());
		vertexLayout = new ElementStream.VertexLayout().addField(new VertexStream.PositionField(3))
				.addField(new VertexStream.TexCoordField(0, 2));
		faceMesh = new MeshBuffers(vertexLayout, indexLayout, config.isUseVbo());
		// The face mesh has one vertex per vertexSource vertex.
		faceMesh.setVertexCount(vertexSource.getVertexCount());
		depthTest = true;
		depthMask = false;
	}

	@Override
	public void setIndices(short[] data) {
		// The face mesh and the base renderable receive the same triangle list.
		faceMesh.setIndexCount(data.length);
		faceMesh.getIndexStream().putShorts(VertexField.Semantic.Index, data, 0, 0, data.length);
		super.setIndices(data);
	}

	public void setLandmarks(double[] landmarks) {
		landmarkPoints = new float[landmarks.length];
		for(int i = 0; i < landmarks.length; ++i) {
			landmarkPoints[i] = (float)landmarks[i] * landmarkScale;
		}
	}

	public void setMaskLandmarks(double[] landmarks) {
		maskPoints = new float[landmarks.length];
		for(int i = 0; i < landmarks.length; ++i) {
			maskPoints[i] = (float)landmarks[i] * landmarkScale;
		}
	}

	@Override
	public void bindContext(RenderContext context) {
		super.bindContext(context);
		RenderState state = context.getState();
		// All offscreen targets use the oriented frame size. Only the mask target gets a depth
		// buffer, which the depth test in drawMask uses.
		maskFramebuffer = new Framebuffer(config, state.getOrientedWidth(), state.getOrientedHeight(), true);
		maskFramebuffer.setClearColor(0.5f, 0.5f, 0.5f, 1.0f);
		SceneNode resolveFrameBuffer = new SceneNode();

		overlayFramebuffer = new SizedFramebuffer(config, state.getOrientedWidth(), state.getOrientedHeight(), false);
		overlayFramebuffer.setShader(resolveFrameBuffer);
		overlayFramebuffer.setClearColor(1.0f, 1.0f, 1.0f, 1.0f);

		blurredFramebuffer = createBlurFramebuffer(config, state.getOrientedWidth(), state.getOrientedHeight(), false);
		blurredFramebuffer.setClearColor(0.5f, 0.5f, 0.5f, 0.5f);

		// needsRebuild makes the next bindState clear and blur the mask once, before any face has
		// been drawn into it.
		pendingUpdate = false;
		needsRebuild = true;

		shader = new SceneNode();
		shader.setShader(new OffsetEncodeShader());
		shader.setSlot(1, 0);

		maskPose = maskMatrixStack.addTransform();
		maskModelView = maskMatrixStack.addTransform();
		maskProjection = maskMatrixStack.addTransform();

		passState = new RenderState(state.getOrientedWidth(), state.getOrientedHeight(), state.getOrientedWidth(), state.getOrientedHeight(), 0);

		renderPass = new RenderPass(config);
		renderPass.getProgram().setShader(new OffsetDecodeShader(false));
		renderPass.getProgram().setSlot(1, 0);
		// The final pass copies the constructor's depth flags: testing on, writes off.
		renderPass.depthMask = depthMask;
		renderPass.depthTest = depthTest;
		Matrix.setIdentityM(texMatrix, 0);
		// Displaced and original positions are each projected to 2D and subtracted, displaced
		// minus original with stride 2. The difference is passed through LinearMapSource to give
		// the face texture coordinates.
		displacedSource = new SumSource(vertexSource, landmarkPoints, 3);
		ProjectedPointSource p1 = new ProjectedPointSource(displacedSource, context);
		ProjectedPointSource p2 = new ProjectedPointSource(vertexSource, context);
		CombinedSource combinedSource = new CombinedSource(p1, p2, CombinedSource.Operation.Subtract, 2, 2);
		texCoordSource = new LinearMapSource(combinedSource, 2, -1.0f, 1.0f, 0.0f, 1.0f);
		// The mask chain mirrors the face chain but starts from a BufferSource copy of the mask
		// positions taken now. Later writes to that stream are not seen, and setMask and
		// setMaskLandmarks must precede this call.
		if(maskMesh != null) {
			BufferSource copy = new BufferSource(maskBuffer.getBuffer(), maskBuffer.getVertexCount());
			maskVertices = new SumSource(copy, maskPoints, 3);
			ProjectedPointSource p3 = new ProjectedPointSource(maskVertices, context);
			ProjectedPointSource p4 = new ProjectedPointSource(copy, context);
			CombinedSource combinedSource2 = new CombinedSource(p3, p4, CombinedSource.Operation.Subtract, 2, 2);
			maskTexCoords = new LinearMapSource(combinedSource2, 2, -1.0f, 1.0f, 0.0f, 1.0f);
		}
	}

	@Override
	public void updateFrame(FaceResult data) {
		// super.updateFrame refreshes vertexSource for this frame before the texture-coordinate
		// chain reads it.
		super.updateFrame(data);
		texCoordSource.updateFrame(data);
		faceMesh.getTexCoords0Stream().putFloats(VertexField.Semantic.TexCoords0, texCoordSource.getVertices(), 0,
				0, texCoordSource.getVertexCount());

		if(maskMesh != null) {
			maskTexCoords.updateFrame(data);
			maskMesh.getTexCoords0Stream().putFloats(VertexField.Semantic.TexCoords0,
					maskTexCoords.getVertices(), 0, 0, maskTexCoords.getVertexCount());
		}
		// Only the pose is stored per frame; the mask draw is deferred to drawMask through
		// pendingUpdate.
		maskPose.setMatrix(data.transform);
		pendingUpdate = true;
	}

	@Override
	public void initGl() {
		super.initGl();
		// These framebuffers are created in bindContext, so it must run before initGl.
		maskFramebuffer.init();
		if(overlayFramebuffer != null) overlayFramebuffer.init();
		blurredFramebuffer.init();
		if(maskMesh != null) maskMesh.uploadAll();
		faceMesh.uploadAll();
		shader.init();
		renderPass.initGl();
		// Forces a fresh cleared and blurred mask after GL resources are recreated.
		needsRebuild = true;
	}

	@Override
	public void releaseGl() {
		if(maskMesh != null) maskMesh.releaseAll();
		faceMesh.releaseAll();
		shader.release();
		renderPass.releaseGl();
		maskFramebuffer.release();
		if(overlayFramebuffer != null) overlayFramebuffer.release();
		blurredFramebuffer.release();
		super.releaseGl();
	}

	@Override
	public void bindState(RenderState state) {
		// Clearing and then blurring gives the blurred texture defined contents before the first
		// mask draw.
		if(needsRebuild) {
			this.needsRebuild = false;
			maskFramebuffer.clear(state);
			maskFramebuffer.endFrame(state);
			blurredFramebuffer.bindTexture(maskFramebuffer.getColorTexture());
			blurredFramebuffer.render(state);
		}
		// Copies the camera frame, with its texture transform, into the overlay framebuffer.
		overlayFramebuffer.bindTexture(state.getTexture());
		overlayFramebuffer.setTextureMatrix(0, state.getTransform());
		overlayFramebuffer.getPipeline().setTransform(state.getTransform());
		overlayFramebuffer.clear(state);
		overlayFramebuffer.drawScene(state);

		// Temporarily replaces the top projection with inverseView × projection for the base draw,
		// which runs before the overlay's endFrame. popMatrices restores the original projection.
		state.pushMatrices();
		Matrix.multiplyMM(tempMatrix, 0, state.getInverseViewMatrix(), 0, state.getTopProjection(), 0);
		System.arraycopy(tempMatrix, 0, state.getTopProjection(), 0, 16);
		super.bindState(state);
		state.popMatrices();
		overlayFramebuffer.endFrame(state);
		// drawMask returns true in every case, so the composite pass runs on every call.
		if(drawMask(state) == true) {
			state.applyViewport();
			setUniforms(state);
			endPass(state);
			postProcess(state);
		}
	}

	private boolean pendingUpdate;
	/**
	 * Stays null until setMask is called, and every mask step checks for null first.
	 */
	private MeshBuffers maskMesh;
	private VertexStream maskBuffer;
	private VertexSource maskVertices;
	private VertexSource maskTexCoords;
	private boolean needsRebuild;
	private RenderPass renderPass;
	private Framebuffer maskFramebuffer;
	private SizedFramebuffer overlayFramebuffer;
	private ShaderPass blurredFramebuffer;

	public void setMask(MeshBuffers buffers) {
		// Builds a mesh in this renderer's layout and copies the indices now, three per triangle,
		// so 10 triangles give 30 indices. Only a reference to the source position stream is kept,
		// and bindContext reads it later.
		maskMesh = new MeshBuffers(vertexLayout, indexLayout, config.isUseVbo());
		maskMesh.setVertexCount(buffers.getVertexCount());
		maskMesh.setIndexCount(buffers.getTriangleCount() * 3);
		maskBuffer = buffers.getPositionStream();
		maskMesh.getIndexStream().putFromStream(VertexField.Semantic.Index, buffers.getIndexStream(), 0, 0,
				buffers.getTriangleCount() * 3);
	}

	public boolean drawMask(RenderState state) {
		// Redraws only after updateFrame; otherwise the previously blurred mask is reused.
		if(pendingUpdate == true) {
			pendingUpdate = false;
			maskFramebuffer.clear(state);
			// Uploads the displaced positions computed during the last updateFrame.
			faceMesh.getPositionStream().putFloats(VertexField.Semantic.Position, displacedSource.getVertices(), 0, 0, displacedSource.getVertexCount());
			if(maskMesh != null) {
				maskMesh.getPositionStream().putFloats(VertexField.Semantic.Position, maskVertices.getVertices(), 0, 0,
						maskVertices.getVertexCount());
			}
			maskModelView.setMatrix(state.getTopModelView());
			maskProjection.setMatrix(state.getTopProjection());
			// The projection is combined with the inverse view matrix before the three transforms
			// form the MVP.
			maskProjection.multiply(state.getInverseViewMatrix());
			shader.setUniform("u_MVPMatrix", maskMatrixStack.getMatrix());
			shader.begin();
			// Depth testing with writes enabled keeps the nearest triangle where face and mask
			// overlap, using the mask framebuffer's depth buffer.
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LESS);
			GLES20.glDepthMask(true);
			shader.bindMesh(faceMesh, 0);
			faceMesh.getIndexStream().drawElements(GLES20.GL_TRIANGLES, faceMesh.getTriangleCount() * 3,
					GLES20.GL_UNSIGNED_SHORT, 0);
			shader.unbindMesh(faceMesh);
			if(maskMesh != null) {
				shader.bindMesh(maskMesh, 0);
				maskMesh.getIndexStream().drawElements(GLES20.GL_TRIANGLES, maskMesh.getTriangleCount() * 3,
						GLES20.GL_UNSIGNED_SHORT, 0);
				shader.unbindMesh(maskMesh);
			}
			shader.end();
			maskFramebuffer.endFrame(state);

			// The final pass samples this blurred result, not the raw mask.
			blurredFramebuffer.bindTexture(maskFramebuffer.getColorTexture());
			blurredFramebuffer.render(state);
		}
		return true;
	}

	/**
	 * Slot 0 receives the overlay and slot 1 the blurred mask. Drawing uses passState (oriented
	 * frame size, rotation 0), not the passed state.
	 */
	public void setUniforms(RenderState state) {
		renderPass.setViewMatrix(state.getViewMatrix());
		renderPass.getProgram().bindTextureAt(0, overlayFramebuffer.getColorTexture());
		renderPass.getProgram().bindTextureAt(1, blurredFramebuffer.getColorTexture());
		// texMatrix stays the identity set in bindContext and serves as both the transform and the
		// second texture matrix.
		renderPass.setTransform(texMatrix);
		renderPass.getProgram().setUniform("u_STMatrix1", texMatrix);
		renderPass.prepareDraw(passState);
	}

	public void endPass(RenderState state) {
		renderPass.drawPrimitives(passState);
	}

	public void postProcess(RenderState state) {
		renderPass.finishDraw(passState);
	}
}

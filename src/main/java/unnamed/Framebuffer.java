/*
 * Wraps a GL framebuffer object with a color texture, an optional 16-bit depth renderbuffer and a
 * quad renderer that draws into it. The constructor only creates these objects. init must run
 * while a GL context is current and before render, since it allocates and attaches storage and
 * builds the identity camera that drawScene binds. render runs clear, drawScene and endFrame in
 * that order, and subclasses override those steps to draw their own content.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class Framebuffer {
	protected DeviceConfig config;
	private FrameBuffer fboHandle;
	protected Texture colorTexture;
	private RenderBuffer depthBuffer;
	private int width;
	private int height;
	private TexturedQuadRenderer pipeline;

	private float[] clearColor = new float[] { 0.0f, 0.0f,
			0.0f, 0.0f };
	/**
	 * 1.0 is the far end of the default depth range, so a fragment drawn over a cleared buffer
	 * passes GL_LESS.
	 */
	private float clearDepth = 1.0f;

	private RenderState camera;

	public Framebuffer(DeviceConfig config, int width, int height, boolean withDepth) {
		this.config = config;
		this.width = width;
		this.height = height;

		// create objects
		fboHandle = new FrameBuffer(false);
		colorTexture = new Texture(false, false);

		if (withDepth) {
			depthBuffer = new RenderBuffer();
		}

		pipeline = new TexturedQuadRenderer(config);
	}

	public void setTextureMatrix(int slot, float[] matrix) {
		// Slot 0 sets the renderer's own transform, and any other slot sets a uniform named by
		// appending the number, e.g. slot 1 sets "u_STMatrix1".
		if (slot == 0) {
			pipeline.setTransform(matrix);
		} else {
			pipeline.getProgram().setUniform("u_STMatrix" + slot, matrix);
		}
	}

	public void bindTexture(Texture texture) {
		pipeline.getProgram().setTexture(texture);
	}
	
	public void bindTextureAt(int slot, Texture texture) {
		pipeline.getProgram().bindTextureAt(slot, texture);
	}

	public void setShader(SceneNode shader) {
		pipeline.setProgram(shader);
	}

	public TexturedQuadRenderer getPipeline() {
		return pipeline;
	}

	public void init() {
		colorTexture.setFilter(GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		colorTexture.setWrap(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
		// Null data allocates width × height RGBA storage without filling it.
		colorTexture.uploadImage(GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, width, height, null);
		colorTexture.initialize();

		bindFramebuffer();

		if (depthBuffer != null) {
			depthBuffer.allocateStorage(width, height, GLES20.GL_DEPTH_COMPONENT16);
			bindDepthFramebuffer();
		}

		this.pipeline.initGl();

		// This internal camera has identity model-view and projection matrices; drawScene binds
		// it, not the camera passed to render, so it is null until init runs.
		this.camera = new RenderState(width, height, width, height, 0);
		Matrix.setIdentityM(this.camera.getTopModelView(), 0);
		Matrix.setIdentityM(this.camera.getTopProjection(), 0);
	}

	public void bindFramebuffer() {
		fboHandle.bind();

		colorTexture.attachToFramebuffer(GLES20.GL_COLOR_ATTACHMENT0);

		// An incomplete attachment set fails at once, with the GL status appended to the message.
		if (!this.fboHandle.isComplete())
			throw new RuntimeException("failed to configure Framebuffer"
					+ this.fboHandle.checkStatus());
	}

	public void bindDepthFramebuffer() {
		this.fboHandle.bind();

		depthBuffer.attachToFramebuffer(GLES20.GL_DEPTH_ATTACHMENT);

		if (!fboHandle.isComplete())
			throw new RuntimeException("failed to configure Framebuffer"
					+ fboHandle.checkStatus());
	}

	public void unbindFramebuffer() {
		fboHandle.detachTexture();
	}

	public void release() {
		this.pipeline.releaseGl();

		colorTexture.delete();

		if (depthBuffer != null) {
			depthBuffer.delete();
		}

		fboHandle.release();
	}

	public void setViewport() {
		this.bindFramebuffer();
		fboHandle.bind();
		// Viewport and scissor both span the full target, so a smaller region set while drawing
		// elsewhere doesn't carry over.
		GLES20.glViewport(0, 0, width, height);
		GLES20.glScissor(0, 0, width, height);
	}

	public void setClearColor(float r, float g, float b, float a) {
		clearColor[0] = r;
		clearColor[1] = g;
		clearColor[2] = b;
		clearColor[3] = a;
	}

	public void render(RenderState camera) {
		this.clear(camera);
		this.drawScene(camera);
		this.endFrame(camera);
	}

	public void clear(RenderState camera) {
		this.bindFramebuffer();
		this.setViewport();
		GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2],
				clearColor[3]);
		GLES20.glClearDepthf(clearDepth);
		GLES20.glClear(depthBuffer != null ? GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT : GLES20.GL_COLOR_BUFFER_BIT);

		// Depth testing is switched on here and nothing in this class switches it off, so it stays
		// enabled for whatever is drawn next.
		if (depthBuffer != null) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LESS);
			GLES20.glDepthMask(true);
		}
	}

	public void drawScene(RenderState camera) {
		this.pipeline.bindState(this.camera);
	}

	public void endFrame(RenderState camera) {
		this.unbindFramebuffer();
	}

	public Texture getColorTexture() {
		return this.colorTexture;
	}
}

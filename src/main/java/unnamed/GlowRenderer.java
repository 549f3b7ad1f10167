/*
 * Renders the camera frame into a BlurFramebuffer. It then runs the textured face draw with that
 * buffer's color texture and an identity texture transform, and restores the state's texture and
 * transform afterwards.
 */
package unnamed;

import android.opengl.Matrix;

public class GlowRenderer extends TexturedRenderer {
	private Framebuffer overlayBuffer;
	private float[] viewMatrix = new float[16];
	private float[] savedTransform = new float[16];

	private BlurFramebuffer createFramebuffer(DeviceConfig config, int width, int height, boolean createDepth) {
		return new BlurFramebuffer(config, width, height, createDepth);
	}

	public GlowRenderer(DeviceConfig config, FaceRegion region,
			boolean simpleLandmarks) {
		super(config, region, simpleLandmarks);
		Matrix.setIdentityM(viewMatrix, 0);

		depthTest = true;
		depthMask = false;
	}

	@Override
	public void bindContext(RenderContext context) {
		super.bindContext(context);
		RenderState state = context.getState();

		overlayBuffer = createFramebuffer(config, state.getOrientedWidth(), state.getOrientedHeight(), false);
		overlayBuffer.setClearColor(0, 0, 0, 1.0f);
	}

	@Override
	public void initGl() {
		super.initGl();
		overlayBuffer.init();
	}

	@Override
	public void releaseGl() {
		overlayBuffer.release();
		super.releaseGl();
	}

	@Override
	public void bindState(RenderState state) {
		overlayBuffer.bindTexture(state.getTexture());
		overlayBuffer.setTextureMatrix(0, state.getTransform());
		overlayBuffer.render(state);

		state.applyViewport();
		getProgram().setSlot(1, 0);
		Texture saved = state.getTexture();
		// The values are copied so the restore below gets the pre-swap transform, whatever
		// setTransform does with its array.
		System.arraycopy(state.getTransform(), 0, savedTransform, 0, 16);
		// TexturedRenderer.shouldDraw binds state.getTexture() and state.getTransform(), so this
		// swap makes the face sample the overlay buffer.
		state.setTexture(overlayBuffer.getColorTexture());
		state.setTransform(viewMatrix);
		super.bindState(state);
		state.setTexture(saved);
		state.setTransform(savedTransform);
	}
}

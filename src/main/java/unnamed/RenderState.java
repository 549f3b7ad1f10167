/*
 * Keeps frame size, viewport size and rotation, and derives from them a fill scale (the view
 * matrix) plus model-view and projection stacks for draw code. Setters only mark the state dirty,
 * and the view matrix and its inverse are rebuilt when next read. Each push appends matrices
 * computed from the current sizes, so levels already pushed keep their old values; pushes and pops
 * must pair up.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains data and matrices for draw calls and projections.
 */
public class RenderState {
	/**
	 * Filled by setTransform; getTransform hands out this array itself.
	 */
	private final float[] transform = new float[16];
	private int rotation;
	private int frameWidth;
	private int frameHeight;
	private int viewportWidth;
	private int viewportHeight;
	/**
	 * The top of each stack is its last element; the two stacks grow and shrink together through
	 * pushMatrices and popMatrices.
	 */
	private List<float[]> modelStack = new ArrayList<float[]>();
	private List<float[]> projectionStack = new ArrayList<float[]>();
	private Texture texture;
	private FrameBuffer surface;
	private float[] viewMatrix = new float[16];
	private float[] inverseViewMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	/**
	 * Set by every size or rotation setter, so the view matrices are rebuilt lazily on the next
	 * read.
	 */
	public boolean dirty = true;

	/**
	 * Leaves both stacks empty and every size zero until they are set.
	 */
	public RenderState() {}

	/**
	 * Sizes and rotation must be set before initMatrices, because the first projection reads the
	 * oriented size and the view matrix.
	 */
	public RenderState(int frameWidth, int frameHeight, int viewportWidth, int viewportHeight, int rotation) {
		this.setViewport(viewportWidth, viewportHeight);
		this.setFrameSize(frameWidth, frameHeight);
		this.setRotation(rotation);
		initMatrices();
	}

	public void setViewport(int width, int height) {
		viewportWidth = width;
		viewportHeight = height;
		markDirty();
	}

	public void setFrameSize(int width, int height) {
		frameWidth = width;
		frameHeight = height;
		markDirty();
	}

	private void markDirty() {
		dirty = true;
	}

	/**
	 * Scales so the frame fills the viewport. Example: viewport 1000x1000, oriented frame 500x1000
	 * gives ratioX = 2, ratioY = 1, maxRatio = 2, so the scale is (1, 2).
	 */
	private void updateMatrices() {
		if(dirty) {
			// Cleared before the rebuild, so later reads reuse the matrices until a setter runs
			// again.
			dirty = false;
			// A zero oriented width or height makes this ratio infinite and the scale NaN.
			final float ratioX = getViewportWidth() * 1.0f / getOrientedWidth();
			final float ratioY = getViewportHeight() * 1.0f / getOrientedHeight();
			final float maxRatio = Math.max(ratioX, ratioY);
			Matrix.setIdentityM(viewMatrix, 0);
			// The axis with the smaller ratio is stretched and the frame overfills it. Example:
			// viewport 1000x2000, oriented frame 500x500 gives ratioX 2, ratioY 4, maxRatio 4,
			// scale (2, 1).
			Matrix.scaleM(viewMatrix, 0, maxRatio / ratioX, maxRatio / ratioY, 1);
			// The scale is diagonal, so the inverse holds its reciprocals, e.g. 0.5 for 2.
			Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);
		}
	}

	public float[] getInverseViewMatrix() {
		updateMatrices();
		return inverseViewMatrix;
	}

	public float[] getViewMatrix() {
		updateMatrices();
		return viewMatrix;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
		markDirty();
	}

	/**
	 * Copies the 16 values, so the caller may reuse its array afterwards.
	 */
	public void setTransform(float[] transform) {
		System.arraycopy(transform, 0, this.transform, 0, 16);
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void setSurface(FrameBuffer fb) {
		surface = fb;
	}

	public Texture getTexture() {
		return texture;
	}

	public void initMatrices() {
		pushViewMatrix();
		pushProjection();
	}

	/**
	 * Only 90 and 270 swap the axes. Any other rotation value counts as unrotated.
	 */
	public int getOrientedWidth() {
		return (rotation == 90 || rotation == 270) ? frameHeight : frameWidth;
	}

	public int getOrientedHeight() {
		return (rotation == 90 || rotation == 270) ? frameWidth : frameHeight;
	}

	public int getViewportWidth() {
		return viewportWidth;
	}

	public int getViewportHeight() {
		return viewportHeight;
	}

	/**
	 * Throws IndexOutOfBoundsException while the stack is empty, for example after the no-argument
	 * constructor with no push.
	 */
	public final float[] getTopModelView() {
		return modelStack.get(modelStack.size() - 1);
	}

	public final float[] getTopProjection() {
		return projectionStack.get(projectionStack.size() - 1);
	}

	public final float[] getTransform() {
		return transform;
	}

	public void pushViewMatrix() {
		modelStack.add(new float[16]);
		// Eye at the origin, looking toward +z, with +y up.
		Matrix.setLookAtM(getTopModelView(), 0, 0, 0, 0, 0.0f, 0.0f, 10f, 0f, 1.0f, 0.0f);
	}

	/**
	 * Example: oriented frame 720x1280 gives hw = 360, hh = 640, left 0.36, right -0.36, bottom
	 * 0.64, top -0.64. The top entry becomes view times frustum. projectionMatrix is only scratch
	 * space.
	 */
	public void pushProjection() {
		projectionStack.add(new float[16]);
		float cameraWidth = getOrientedWidth(), cameraHeight = getOrientedHeight();

		float hw = cameraWidth * 0.5f;
		float hh = cameraHeight * 0.5f;
		// left is greater than right and bottom is greater than top, which mirrors both axes;
		// dividing by hw + hh makes the two half-extents sum to 1. Near is 1 and far is 1000000.
		Matrix.frustumM(projectionMatrix, 0, 1.0f * hw / (hw + hh), -1.0f * hw / (hw + hh), 1.0f * hh / (hw + hh), -1.0f * hh / (hw + hh), 1.0f, 1000000.0f);
		// getViewMatrix refreshes the fill scale first, so the pushed projection uses the current
		// sizes.
		Matrix.multiplyMM(getTopProjection(), 0, getViewMatrix(), 0, projectionMatrix, 0);
	}

	public void pushMatrices() {
		pushViewMatrix();
		pushProjection();
	}

	public void popMatrices() {
		// Throws IndexOutOfBoundsException when nothing is pushed.
		modelStack.remove(modelStack.size() - 1);
		projectionStack.remove(projectionStack.size() - 1);
	}

	/**
	 * setSurface must have been called first. Viewport and scissor always cover the same
	 * rectangle.
	 */
	public void applyViewport() {
		// Bound first, so the viewport and scissor set next apply to draws into this surface.
		surface.bind();
		GLES20.glViewport(0, 0, getViewportWidth(), getViewportHeight());
		GLES20.glScissor(0, 0, getViewportWidth(), getViewportHeight());
	}
}

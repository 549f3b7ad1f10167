/*
 * Adds a second target-sized texture, allocated in init, so subclasses can ping-pong. swapTextures
 * exchanges the two and binds the old color texture as input through Framebuffer.bindTexture,
 * which bypasses any subclass override. It then attaches the new color texture to the framebuffer.
 */
package unnamed;

import android.opengl.GLES20;

public class SizedFramebuffer extends Framebuffer {
	private int width;
	private int height;

	protected Texture texture;

	public SizedFramebuffer(DeviceConfig config, int width, int height, boolean withDepth) {
		super(config, width, height, withDepth);

		this.width = width;
		this.height = height;

		this.texture = new Texture(false, false);
	}

	@Override
	public void init() {
		super.init();

		texture.setFilter(GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		texture.setWrap(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
		texture.uploadImage(GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, width, height, null);
		texture.initialize();
	}

	@Override
	public void release() {
		texture.delete();

		super.release();
	}

	public void swapTextures() {
		Texture t = colorTexture;
		colorTexture = texture;
		texture = t;

		super.bindTexture(texture);
		bindFramebuffer();
	}
}

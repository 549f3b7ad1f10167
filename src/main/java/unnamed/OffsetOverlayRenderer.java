/*
 * Landmark renderer that passes an influence factor and a wrapped 2D offset to the shader, with
 * its extra texture on unit 1.
 */
package unnamed;

import android.opengl.GLES20;

public class OffsetOverlayRenderer extends LandmarkRenderer {
	public float influence = 1.0f;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;

	public OffsetOverlayRenderer(DeviceConfig config, FaceRegion region,
			boolean simpleLandmarks) {
		super(config, region, simpleLandmarks);
	}

	public void bindTexture(Texture texture) {
		// Repeat wrapping makes coordinates shifted by the offset tile.
		texture.setWrap(GLES20.GL_REPEAT, GLES20.GL_REPEAT);
		getProgram().bindTextureAt(1, texture);
	}

	@Override
	public void prepareDraw(RenderState state) {
		program.setUniform("influence", influence);
		// % keeps the fractional part with its sign, so 2.25 becomes 0.25 and -1.25 becomes -0.25.
		program.setUniform("offset", offsetX % 1.0f, offsetY % 1.0f);
		super.prepareDraw(state);
	}
}

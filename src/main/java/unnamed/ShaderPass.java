/*
 * Runs a chain of SceneNode shaders over one input texture, ping-ponging between two textures of
 * the same size. Each pass renders into colorTexture, and swapTextures then makes that result the
 * next pass's input. At least one shader must be added before render, which reads shaders.get(0).
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ShaderPass extends SizedFramebuffer {
	private List<SceneNode> shaders = new ArrayList<SceneNode>();
	private Texture inputTexture;

	public ShaderPass(DeviceConfig config, int width, int height, boolean withDepth) {
		super(config, width, height, withDepth);
	}

	public void addShader(SceneNode shader) {
		shaders.add(shader);
	}
	
	public void addShaders(SceneNode[] shaders) {
		for (SceneNode shader : shaders) {
			this.addShader(shader);
		}
	}

	@Override
	public void bindTexture(Texture texture) {
		this.inputTexture = texture;
	}
	
	@Override
	public void bindTextureAt(int slot, Texture texture) {
		if (slot == 0) {
			this.inputTexture = texture;
		}
		
		for (SceneNode node : shaders) {
			node.bindTextureAt(slot, texture);
		}
	}

	@Override
	public void init() {
		super.init();

		for (SceneNode shader : shaders) {
			shader.init();
		}
	}

	@Override
	public void release() {
		this.setShader(null);
		for (SceneNode shader : shaders) {
			shader.release();
		}

		super.release();
	}

	@Override
	public void render(RenderState camera) {
		shaders.get(0).setTexture(inputTexture);

		this.setShader(shaders.get(0));

		for (int i = 0; i < shaders.size(); i++) {
			super.render(camera);

			// swap
			if (i != shaders.size() - 1) {
				// The next shader is set before the swap, because swapTextures binds the
				// just-rendered texture to whichever program the renderer holds.
				this.setShader(shaders.get(i + 1));
				swapTextures();
			}
		}
	}

}

/*
 * Blurs an input texture in two steps. drawScene first copies the texture given to bindTexture
 * into a passthrough target, with the camera's transform as texture matrix slot 0. It then feeds
 * that copy to a two-node ShaderPass that blurs horizontally and then vertically. getColorTexture
 * returns the blur pass's result rather than this object's own color texture. init and release
 * cascade to both inner targets, the parent first on init and last on release.
 */
package unnamed;

public class BlurFramebuffer extends SizedFramebuffer {
    private ShaderPass blurPass;
    private SizedFramebuffer passthroughPass;

	private ShaderPass createBlurPass(DeviceConfig config, int width, int height, boolean withDepth) {
        ShaderPass blurPass = new ShaderPass(config, width, height, withDepth);

        SceneNode[] passes = new SceneNode[] { 
                new SceneNode(), 
                new SceneNode() 
        };
        passes[0].setShader(new BlurShader(BlurShaderBase.BlurDirection.Horizontal));
        passes[1].setShader(new BlurShader(BlurShaderBase.BlurDirection.Vertical));

        passes[0].setSlot(1, 0);
        passes[1].setSlot(1, 0);
        
        // The blur step is one texel in each direction, e.g. 1/512 ≈ 0.00195 for a width of 512.
        passes[0].setUniform("u_BlurSize", 1f / width, 1f / height);
        passes[1].setUniform("u_BlurSize", 1f / width, 1f / height);

        blurPass.addShaders(passes);

        return blurPass;
    }

    private SizedFramebuffer createPassthroughPass(DeviceConfig config, int width, int height) {
        SizedFramebuffer passthroughPass = new SizedFramebuffer(config, width, height, false);
        passthroughPass.setShader(new SceneNode());
        return passthroughPass;
    }

    private Texture inputTexture;

	public BlurFramebuffer(DeviceConfig config, int width, int height, boolean withDepth) {
		super(config, width, height, withDepth);

        // The blur pass is always built without depth; withDepth only reaches this object's own
        // target.
        this.blurPass = createBlurPass(config, width, height, false);
        this.passthroughPass = createPassthroughPass(config, width, height);
	}

	@Override
	public void init() {
		super.init();

        blurPass.init();
        passthroughPass.init();
	}

	@Override
	public void release() {
        blurPass.release();
        passthroughPass.release();

		super.release();
	}

    @Override
    public void bindTexture(Texture texture) {
        // Only stored here; the texture reaches the GPU when drawScene hands it to the passthrough
        // pass.
        this.inputTexture = texture;
    }

	@Override
	public Texture getColorTexture() {
		return this.blurPass.getColorTexture();
	}

	@Override
	public void drawScene(RenderState camera) {
        passthroughPass.setTextureMatrix(0, camera.getTransform());
        passthroughPass.bindTexture(inputTexture);
        passthroughPass.render(camera);

        blurPass.bindTexture(passthroughPass.getColorTexture());
        blurPass.bindTextureAt(1, passthroughPass.getColorTexture());
        blurPass.render(camera);
	}
}

/*
 * Renders a mesh with depth testing and depth writes on. It can optionally disable all color
 * writes so that the draw updates only depth.
 */
package unnamed;

import android.opengl.GLES20;

public class ColorMaskRenderer extends BaseRenderer {
    public boolean colorMaskOff = false;
    private MeshFactory bufferFactory;

    public ColorMaskRenderer(DeviceConfig config) {
        super(config);
        depthMask = true;
        depthTest = true;
    }

    public void setBufferFactory(MeshFactory bufferFactory) {
        this.bufferFactory = bufferFactory;
    }

    @Override
    public void initGl() {
        // When configure added no fields, the base constructor left renderable null, so a buffer
        // factory must be set before initGl.
        if (renderable == null) {
            renderable = bufferFactory.create(context, config);
        }
        super.initGl();
    }

    @Override
    public void prepareDraw(RenderState state) {
        super.prepareDraw(state);
        if (colorMaskOff) {
            GLES20.glColorMask(false, false, false, false);
        }
    }

    @Override
    public void finishDraw(RenderState state) {
        if (colorMaskOff) {
            // Restores red, green and blue writes but leaves alpha writes disabled.
            GLES20.glColorMask(true, true, true, false);
        }
        super.finishDraw(state);
    }
}

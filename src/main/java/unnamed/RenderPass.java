/*
 * Draws through the base renderer one matrix-stack level deeper, so its identity projection and
 * model view never reach later draws. Calls to prepareDraw and finishDraw must come in pairs.
 */
package unnamed;

import android.opengl.Matrix;

/**
 * Full-view quad that draws its node's texture (the camera frame) through the view matrix, which
 * scales the frame to fill the viewport.
 */
public class RenderPass extends TexturedQuadRenderer {
    private float[] viewMatrix = new float[16];

    public RenderPass(DeviceConfig config) {
        super(config);
        Matrix.setIdentityM(viewMatrix, 0);
    }

    public void setViewMatrix(float[] matrix) {
        // Copies the values, so later changes to the caller's array have no effect until the next
        // call.
        System.arraycopy(matrix, 0, viewMatrix, 0, 16);
    }

    /**
     * Pushes identity model view and projection, so the view matrix alone places the quad;
     * finishDraw pops them.
     */
    @Override
    public void prepareDraw(RenderState state) {
        // The pushed level first holds a look-at and a frustum, and both are then overwritten with
        // identity.
        state.pushMatrices();
        Matrix.setIdentityM(state.getTopProjection(), 0);
        Matrix.setIdentityM(state.getTopModelView(), 0);
        modelTransform.setMatrix(viewMatrix);
        super.prepareDraw(state);
    }

    @Override
    public void finishDraw(RenderState state) {
        super.finishDraw(state);
        state.popMatrices();
    }
}

/*
 * Draws an indexed triangle mesh with a shader program, combining the render state's current
 * model-view and projection with a per-renderer model transform. The constructor collects vertex
 * fields through the overridable configure and builds mesh buffers only when that layout has a
 * non-zero stride, so a subclass that adds no fields starts without a mesh. setup creates GL
 * objects when given a context. Each bindState then runs shouldDraw, prepareDraw, drawPrimitives
 * and finishDraw in that order, and finishDraw undoes the depth and program state that prepareDraw
 * set.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import me.zenrator.sdk.android.shape.constant.RenderType;

public class BaseRenderer implements MatrixProvider, RenderStage {
    protected Context context;
    protected MeshBuffers renderable;
    protected RenderContext renderContext;
    public boolean depthTest = false;
    public boolean depthMask = true;
    private boolean visible = true;
    protected SceneNode program = null;

    protected float[] mvpMatrix = new float[16];
    /**
     * Uploaded as u_STMatrix. initGl resets it to identity, and prepareDraw overwrites it for
     * AddNoise programs.
     */
    protected float[] stMatrix = new float[16];
    protected MatrixStack matrixStack = new MatrixStack();
    protected Transform modelTransform, modelViewTransform, projectionTransform;

    protected DeviceConfig config;

    private boolean enabled = true;

    public BaseRenderer(DeviceConfig config) {
        this.program = new SceneNode();

        // Buffer transformations
        modelTransform = matrixStack.addTransform();
        modelViewTransform = matrixStack.addTransform();
        projectionTransform = matrixStack.addTransform();

        this.config = config;

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(stMatrix, 0);

        ElementStream.VertexLayout vertexLayout = new ElementStream.VertexLayout();
        // configure runs inside this constructor, before a subclass's own field initializers have
        // run, so overrides must not rely on subclass fields.
        configure(vertexLayout);

        if (vertexLayout.getStride() != 0) {
            buildPipeline(vertexLayout, config);    // Build all the streams and stuff
        }
    }

    public void configure(ElementStream.VertexLayout layout) {
        // Override to add shader stage attributes
    }

    public void setProgram(SceneNode program) {
        this.program = program;
    }

    @Override
    public SceneNode getProgram() {
        return program;
    }

    private void buildPipeline(ElementStream.VertexLayout layout, DeviceConfig config) {
        ElementStream.VertexLayout indexLayout = new ElementStream.VertexLayout().addField(new IndexStream.IndexField());
        renderable = new MeshBuffers(layout, indexLayout, config.isUseVbo());
    }

    public Transform getModelTransform() {
        return modelTransform;
    }

    @Override
    public boolean isReady() {
        // Visibility set by setEnabled is reported here. The separate flag set by setDrawEnabled
        // gates shouldDraw.
        return visible;
    }

    @Override
    public void setEnabled(boolean visible) {
        this.visible = visible;
    }

    public void setDrawEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setup(Context context) {
        this.context = context;
        // A null context releases the program and mesh GL objects instead of creating them.
        if (this.context != null) {
            initGl();
        } else {
            releaseGl();
        }
    }

    @Override
    public void bindState(RenderState state) {
        if (shouldDraw(state)) {
            prepareDraw(state);
            drawPrimitives(state);
            finishDraw(state);
        }
    }

    @Override
    public void bindContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    @Override
    public void release() {
        // Only drops the render context reference. GL objects are freed through releaseGl.
        renderContext = null;
    }

    // Initialize shader program
    public void initGl() {
        // Create buffers
        if (renderable != null) {
            renderable.uploadAll();
        }

        // Create a shader
        if (program != null) {
            program.init();
        }

        // Both matrices go back to identity, so a setTransform made before initGl does not survive
        // it.
        Matrix.setIdentityM(stMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public void releaseGl() {
        if (program != null) {
            program.release();
        }
        if (renderable != null) {
            renderable.releaseAll();
        }
    }

    public boolean shouldDraw(RenderState state) { return isEnabled(); }

    public void setTransform(float[] st) {
        // st must hold at least 16 floats, otherwise System.arraycopy throws an
        // IndexOutOfBoundsException.
        System.arraycopy(st, 0, stMatrix, 0, 16);
    }

    /**
     * Requires a non-null program, which is dereferenced here without the checks that initGl and
     * releaseGl make.
     */
    public void prepareDraw(RenderState state) {

        Texture texture;
        // Noise programs swap in a texture picked by the shader and scale texture coordinates by
        // viewport size over texture size. For example, a 1080 by 1920 viewport with a 256 by 256
        // texture gives factors 4.21875 and 7.5.
        if (program.getRenderType() == RenderType.AddNoise) {
            NoiseShader shader = (NoiseShader) program.getShader();
            program.setTexture(shader.pickTexture());
            texture = program.getTexture(0);

            Matrix.setIdentityM(stMatrix, 0);
            stMatrix[0] = (float)state.getViewportWidth() / texture.getWidth();
            stMatrix[5] = (float)state.getViewportHeight() / texture.getHeight();
        }

        // The stack's combined matrix changes only through its transforms, so the state's current
        // matrices must be copied in before it is read.
        modelViewTransform.setMatrix(state.getTopModelView());
        projectionTransform.setMatrix(state.getTopProjection());

        // Recompute MVP matrix
        System.arraycopy(matrixStack.getMatrix(), 0, mvpMatrix, 0, 16);

        program.setUniform("u_MVPMatrix", mvpMatrix);
        program.setUniform("u_STMatrix", stMatrix);

        if (depthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthFunc(GLES20.GL_LESS);
        }
        GLES20.glDepthMask(depthMask);

        // Set shader parameters
        program.begin();

        // Bind textures here
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void drawElements(int offset, int start, int count) {
        program.bindMesh(renderable, offset);
        // Indices are read as unsigned shorts, so vertex indices above 65535 cannot be addressed.
        renderable.getIndexStream().drawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, start);
    }

    public void drawPrimitives(RenderState state) {
        // Three indices per triangle: a two-triangle quad draws 6 indices starting at index 0.
        int indexCount = renderable.getTriangleCount() * 3;
        drawElements(0, 0, indexCount);
    }

    public void finishDraw(RenderState state) {
        program.unbindMesh(renderable);
        if (depthTest) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
        // Depth writes that were turned off for this draw are turned back on. If depthMask was
        // true, they were never changed.
        if (!depthMask) {
            GLES20.glDepthMask(!depthMask);
        }

        // Cleanup
        program.end();
        // Unbinds the vertex and index buffers and flushes, then checks for GL errors under the
        // label glFlush.
        VertexBuffer.unbind();
        IndexBuffer.unbind();
        GLES20.glFlush();
        GlUtil.checkError("glFlush");
    }
}

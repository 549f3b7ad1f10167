/*
 * Pairs a MatrixProvider with a RenderState for effects; getProgram asks the provider each time,
 * so it returns the provider's current SceneNode.
 */
package unnamed;

public class RenderContext {

    private final MatrixProvider matrixProvider;
    private final RenderState state;

    public RenderContext(MatrixProvider matrixProvider, RenderState state) {

        this.matrixProvider = matrixProvider;
        this.state = state;
    }

    public SceneNode getProgram() {
        return matrixProvider.getProgram();
    }

    public RenderState getState() {
        return state;
    }
}

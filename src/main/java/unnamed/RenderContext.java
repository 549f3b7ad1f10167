package unnamed;

/**
 * Bundles the matrix provider and camera state that effects draw into.
 */
public class RenderContext {

    private final MatrixProvider matrixProvider;
    private final CameraView2 state;

    public RenderContext(MatrixProvider matrixProvider, CameraView2 state) {

        this.matrixProvider = matrixProvider;
        this.state = state;
    }

    public SceneNode getProgram() {
        return matrixProvider.getProgram();
    }

    public CameraView2 getState() {
        return state;
    }
}

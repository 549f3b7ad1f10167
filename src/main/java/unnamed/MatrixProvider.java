/*
 * Supplies a SceneNode; RenderContext asks it on every getProgram call.
 */
package unnamed;

public interface MatrixProvider {

    SceneNode getProgram();
}

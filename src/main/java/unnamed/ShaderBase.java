package unnamed;

/**
 * Root of the shader-source providers; SceneNode compiles what a ShaderProgram2 returns.
 */
public abstract class ShaderBase {
}

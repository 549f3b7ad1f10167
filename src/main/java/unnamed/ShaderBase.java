package unnamed;

/**
 * Root of the shader-source providers; SceneNode compiles what a ShaderSource returns.
 */
public abstract class ShaderBase {
}

package unnamed;

/**
 * Base class for realizing different types of uniform.
 */
public abstract class Uniform {
    
    /**
     * Looked up by name in the given program on every apply, so one object works with several
     * programs.
     */
    protected String name;

    /**
     * Construct Uniform object with specifying uniform name in glsl shader.
     */
    public Uniform(String name) {
        this.name = name;
    }

    /**
     * Apply operation for specified shaderProgram.
     */
    public abstract void apply(ShaderProgram shaderProgram);
}

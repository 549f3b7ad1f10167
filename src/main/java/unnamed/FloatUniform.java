/*
 * Holds one float and writes it to the named uniform of a shader program, which affects the
 * program currently in use.
 */
package unnamed;

import android.opengl.GLES20;

public class FloatUniform extends Uniform {

    private float value;

    public FloatUniform(String name, float value) {
        super(name);
        setValue(value);
    }
    
    @Override
    public void apply(ShaderProgram shaderProgram) {
        int location = shaderProgram.getUniformLocation(name);
        // A location of -1 means the program has no active uniform of this name, so the value is
        // skipped without error.
        if (location != -1) {
            GLES20.glUniform1f(location, value);
            GlUtil.checkError("glUniform1f");
        }
    }

    public void setValue(float value) {
        this.value = value;
    }
}

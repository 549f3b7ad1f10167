/*
 * Holds two floats and writes them to a named vec2 uniform of a shader program. The location is
 * looked up on every apply, and a name the program lacks is skipped.
 */
package unnamed;

import android.opengl.GLES20;

public class Vec2Uniform extends Uniform {

    // vec2 array
    private float[] value = new float[2];

    public Vec2Uniform(String name, float x, float y) {
        super(name);
        setValue(x, y);
    }
    
    @Override
    public void apply(ShaderProgram shaderProgram) {
        int location = shaderProgram.getUniformLocation(name);
        if (location != -1) {
            GLES20.glUniform2f(location, value[0], value[1]);
            GlUtil.checkError("glUniform2fv");
        }
    }

    public void setValue(float x, float y) {
        value[0] = x;
        value[1] = y;
    }
}

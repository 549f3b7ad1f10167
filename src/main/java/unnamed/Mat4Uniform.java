package unnamed;

import android.opengl.GLES20;

/**
 * Uniform for passing mat4 array to OpenGl.
 */
public class Mat4Uniform extends Uniform {

    // mat4 array
    private float[] value = new float[16];

    /**
     * Construct Mat4Uniform with specifying uniform name and initial matrix.
     */
    public Mat4Uniform(String name, float[] value) {
        super(name);
        setValue(value);
    }

    @Override
    public void apply(ShaderProgram shaderProgram) {
        int loc = shaderProgram.getUniformLocation(name);
        if (loc != -1) {
            // Sends one column-major matrix. Transpose must be false in GLES 2.0.
            GLES20.glUniformMatrix4fv(loc, 1, false, value, 0);
            GlUtil.checkError("glUniformMatrix4fv");
        }
    }

    /**
     * Set matrix for uniform.
     */
    public void setValue(float[] value) {
        // Copies the first 16 floats, so later changes to the caller's array have no effect. A
        // shorter array throws.
        System.arraycopy(value, 0, this.value, 0, 16);
    }
}

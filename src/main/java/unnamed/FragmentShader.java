/*
 * Compiles GLSL source as a fragment shader through the Shader base.
 */
package unnamed;

import android.opengl.GLES20;

public class FragmentShader extends Shader {
	public FragmentShader(String source) {
		super(GLES20.GL_FRAGMENT_SHADER, source);
	}
}

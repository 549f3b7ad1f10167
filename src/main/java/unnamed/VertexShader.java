/*
 * Compiles GLSL source as a vertex shader through the Shader base.
 */
package unnamed;

import android.opengl.GLES20;

public class VertexShader extends Shader {
	public VertexShader(String source) {
		super(GLES20.GL_VERTEX_SHADER, source);
	}
}

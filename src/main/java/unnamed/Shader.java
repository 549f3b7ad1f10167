/*
 * Compiles one GLSL shader object from source. If compilation fails with a non-empty info log, it
 * logs the log, deletes the object and throws. delete sets the id to -1, so a second call does
 * nothing.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Log;

public class Shader {
	private int shaderId;

	public Shader(int type, String source) {
		this.shaderId = GLES20.glCreateShader(type);

		GLES20.glShaderSource(this.shaderId, source);
		GLES20.glCompileShader(this.shaderId);

		int[] shaderStatus = new int[1];
		GLES20.glGetShaderiv(this.shaderId, GLES20.GL_COMPILE_STATUS,
				shaderStatus, 0);
		// A failed compile with an empty info log doesn't throw here and only reaches
		// GlUtil.checkError below.
		if (shaderStatus[0] == 0) {
			String infoLog = GLES20.glGetShaderInfoLog(this.shaderId);

			if (infoLog != null && !infoLog.isEmpty()) {
				Log.i("ShaderObject", "ShaderInfoLog: " + infoLog);
				
				this.delete();

				throw new RuntimeException(
						"could not create shader with target=" + type
								+ ", code=" + source);
			}
		}

		GlUtil.checkError("glCompileShader");
	}

	public void delete() {
		if (this.shaderId != -1) {
			GLES20.glDeleteShader(this.shaderId);
			GlUtil.checkError("glDeleteShader");
			this.shaderId = -1;
		}
	}

	public void attachToProgram(int programId) {
		GLES20.glAttachShader(programId, this.shaderId);
		GlUtil.checkError("attachToProgram");
	}
}

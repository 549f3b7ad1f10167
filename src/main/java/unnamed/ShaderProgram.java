/*
 * Links a vertex and a fragment Shader into one GL program and owns all three. release deletes
 * both shaders and the program and sets the id to -1, so a repeated call skips the delete. If
 * linking fails, the log is written, everything is released and a RuntimeException is thrown.
 * Attribute locations come from fixed names chosen by vertex semantic.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderProgram {
	private VertexShader vertexShader;
	private FragmentShader fragmentShader;

	private int programId;

	public ShaderProgram(VertexShader vertexShader, FragmentShader fragmentShader) {
		this.link(vertexShader, fragmentShader);
	}

	private void link(VertexShader vertexShader, FragmentShader fragmentShader) {
		this.programId = GLES20.glCreateProgram();

		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;

		this.vertexShader.attachToProgram(programId);
		this.fragmentShader.attachToProgram(programId);

		GLES20.glLinkProgram(programId);
		GlUtil.checkError("linkProgram");

		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			Log.e("Program", "Could not link program: ");
			Log.e("Program", GLES20.glGetProgramInfoLog(this.programId));
			
			this.release();
			
			throw new RuntimeException("Could not create GL program");
		}

		GlUtil.checkError("Program constructor");
	}

	public void release() {
		// glUseProgram(0) clears the current program for the whole context, whichever program was
		// in use.
		this.unuse();

		if (vertexShader != null) {
			vertexShader.delete();
			vertexShader = null;
		}

		if (fragmentShader != null) {
			fragmentShader.delete();
			fragmentShader = null;
		}

		if (this.programId != -1) {
			GLES20.glDeleteProgram(programId);
			programId = -1;
			GlUtil.checkError("glDeleteProgram");
		}
	}

	/**
	 * Semantics with no name here, such as Index, give -1, the same value GL returns for a name
	 * that isn't an active attribute.
	 */
	public int getAttributeLocation(VertexField.Semantic type) {
		switch (type) {
		case Position:
			return getAttribLocation("a_Position");
		case TexCoords0:
			return getAttribLocation("a_TexCoordinate");
		case TexCoords1:
			return getAttribLocation("a_TexCoordinate1");
		case Color:
			return getAttribLocation("a_Color");
		case Normal:
			return getAttribLocation("a_Normal");
		case Offset:
			return getAttribLocation("a_PositionOffset");
		}

		return -1;
	}
	
	public int getAttribLocation(String name) {
		int location = GLES20.glGetAttribLocation(this.programId, name);
		GlUtil.checkError("glGetAttribLocation: " + name);
		return location;
	}
	
	public int getUniformLocation(String name) {
		int location = GLES20.glGetUniformLocation(this.programId, name);
		GlUtil.checkError("glGetUniformLocation: " + name);
		
		return location;
	}
	
	public void use() {
		GLES20.glUseProgram(this.programId);
		GlUtil.checkError("glUseProgram " + this.programId);
	}
	
	public void unuse() {
		GLES20.glUseProgram(0);
		GlUtil.checkError("glUseProgram 0");
	}
}

/*
 * Assembles GLSL fragment shader source that samples u_Texture, multiplies its alpha by u_Alpha
 * and discards fragments whose resulting alpha is 0.5 or less. For example, texel alpha 0.8 with
 * u_Alpha 0.5 gives 0.4, so the fragment is discarded.
 */
package unnamed;

public class AlphaFragmentShader extends ShaderSource {
    /**
     * Closes the main body that fragmentShader opens, so it must be appended last.
     */
    protected final String fragmentBody = "" +
            "   color.a *= u_Alpha; \n" +
            "   if (color.a > 0.5) {" +
            "        gl_FragColor = color;\n" +
            "   } else { \n" +
            "       discard;" +
            "    } " +
            "} \n";

    @Override
    public String fragmentShader() {
        String header = "precision mediump float;";
        String samplerUniform = "uniform sampler2D u_Texture; \n";
        String varyingDeclaration = "varying vec2 v_TexCoordinate;";
        String alphaUniform = "uniform float u_Alpha; ";
        String mainDeclaration = "void main() { ";
        String colorAssignment = " vec4 color = texture2D(u_Texture, v_TexCoordinate); ";

        // The extension directive is prepended so it comes before the precision statement, because
        // GLSL ES requires #extension ahead of other code.
        if (useExternalTexture) {
            header = "#extension GL_OES_EGL_image_external : require\n" + header;
            samplerUniform = "uniform samplerExternalOES u_Texture; \n";
        }

        return header + samplerUniform + varyingDeclaration + alphaUniform + mainDeclaration + colorAssignment + fragmentBody;
    }
}

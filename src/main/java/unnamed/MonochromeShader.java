/*
 * Turns the sampled texture grey, reading an external OES texture or a regular 2D texture
 * depending on the inherited useExternalTexture flag; both prefixes open main() and fragmentBody
 * closes it.
 */
package unnamed;

public class MonochromeShader extends ShaderSource {

    /**
     * The weights sum to 1.0 and are scaled by 1.2, so mid-grey 0.5 becomes 0.6; u_Alpha scales
     * only alpha.
     */
    protected final String fragmentBody =
            "" +
            "float value = 1.2 * dot(color.rgb, vec3(0.4, 0.3, 0.3)); \n" +
            "color.rgb = vec3(value, value, value); \n" +
            "color.a *= u_Alpha; \n" +
            "gl_FragColor = color; \n" +
            "} \n";

    @Override
    public String fragmentShader()
    {
        return useExternalTexture
                ? "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;" +
                        "uniform samplerExternalOES u_Texture; \n" +
                        "varying vec2 v_TexCoordinate;" +
                        "uniform float u_Alpha; " +
                        "void main() { " +
                        " vec4 color = texture2D(u_Texture, v_TexCoordinate); " + fragmentBody
                : "precision mediump float;" +
                        "uniform sampler2D u_Texture; \n" +
                        "varying vec2 v_TexCoordinate;" +
                        "uniform float u_Alpha; " +
                        "void main() { " +
                        " vec4 color = texture2D(u_Texture, v_TexCoordinate); " + fragmentBody;
    }

}

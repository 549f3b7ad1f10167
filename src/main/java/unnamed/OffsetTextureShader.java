/*
 * Blends the main texture with a second one sampled at a shifted coordinate: the vertex shader
 * applies u_MVPMatrix and u_STMatrix and adds the offset uniform, and fragmentShader wraps
 * fragmentSource in a header and footer chosen by the texture and RGBA flags.
 */
package unnamed;

public class OffsetTextureShader extends ShaderSource {

    protected final String vertexSource =
            "attribute vec4 a_Position;" +
                    "attribute vec2 a_TexCoordinate;" +
                    "uniform mat4 u_MVPMatrix;" +
                    "uniform mat4 u_STMatrix;" +
                    "uniform vec2 offset;" +
                    "varying vec2 v_TexCoordinate;" +
                    "varying vec2 v_TexCoordinate1;" +
                    "void main() {" +
                    "  gl_Position = u_MVPMatrix * a_Position;" +
                    "  v_TexCoordinate = (u_STMatrix * vec4(a_TexCoordinate, 0.0, 1.0)).st;" +
                    "  v_TexCoordinate1 = v_TexCoordinate + offset;" +
                    "}\n";

    /**
     * Relies on the prepended header for u_Texture and leaves main open for the footer. The blend
     * scales each colour by 1 + influence times the second texel: influence 0.5 and texel 0.4 give
     * 1.2.
     */
    protected final String fragmentSource =
            "precision mediump float;" +
                    "uniform sampler2D u_Texture1; \n" +
                    "varying vec2 v_TexCoordinate;" +
                    "varying vec2 v_TexCoordinate1;" +
                    "uniform float influence; " +
                    "uniform float u_Alpha; " +
                    "void main() {" +
                    "  vec4 color = texture2D(u_Texture, v_TexCoordinate);" +
                    " " +
                    "  color.rgb += influence * color.rgb * texture2D(u_Texture1, v_TexCoordinate1).rgb; ";

    @Override
    public String vertexShader() {
        return vertexSource;
    }

    @Override
    public String fragmentShader() {
        return (useExternalTexture ? oesHeader : sampler2dHeader)
                + fragmentSource
                + (useRgba ? rgbaFooter : alphaFooter);
    }

}

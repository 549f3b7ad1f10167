/*
 * Half-desaturates a texture with czm_saturation; useExternalTexture picks an external OES or a 2D
 * sampler, and useRgba decides whether u_Alpha scales all four channels or only alpha.
 */
package unnamed;

public class SaturationShader extends ShaderSource {
    protected final String saturationBody = "" +
            "color.rgb = czm_saturation(color.rgb, 0.5); \n";

    @Override
    public String fragmentShader()
    {
        // The sampler prefix must come first. In rgba mode, a saturated color (0.8, 0.4, 0.2, 1.0)
        // with u_Alpha 0.5 becomes (0.4, 0.2, 0.1, 0.5); otherwise only alpha drops to 0.5.
        return (useExternalTexture
                ? "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;" +
                        "uniform samplerExternalOES u_Texture; \n"
                : "precision mediump float;" +
                        "uniform sampler2D u_Texture; \n")
                + "vec3 czm_saturation(vec3 rgb, float adjustment) { \n" +
                "// Algorithm from Chapter 16 of OpenGL Shading Language \n" +
                "const vec3 W = vec3(0.2125, 0.7154, 0.0721); \n" +
                "vec3 intensity = vec3(dot(rgb, W)); \n" +
                "return mix(intensity, rgb, adjustment); \n" +
                "} \n" +
                "varying vec2 v_TexCoordinate;" +
                "uniform float u_Alpha; " +
                "void main() { " +
                " vec4 color = texture2D(u_Texture, v_TexCoordinate); " +
                saturationBody +
                (useRgba ?
                        "   color.rgba *= u_Alpha; \n" +
                                "   gl_FragColor = color; \n" +
                                "} \n"
                        :
                        "   color.a *= u_Alpha; \n" +
                                "   gl_FragColor = color; \n" +
                                "} \n"
                );
    }
}

/*
 * Supplies GLSL ES source strings for a textured quad: one vertex shader, and a fragment shader
 * assembled from header, body and footer pieces chosen by two public flags. The vertex shader
 * passes v_TexCoordinate to the fragment body, which samples u_Texture and scales the color by
 * u_Alpha. The saturation and blend helpers are protected strings a subclass can place into its
 * own source; the base fragmentShader does not include them. The prepare and release hooks do
 * nothing here.
 */
package unnamed;

/**
 * The fragment source is built as a sampler header, a body that opens main, and a footer that
 * closes it. Subclasses replace the body or whole methods.
 */
public class ShaderSource extends ShaderBase {

    /**
     * An adjustment of 0 gives grayscale luminance, 1 the input color, and above 1 boosts
     * saturation.
     */
    protected final String saturationSource =
            "vec3 czm_saturation(vec3 rgb, float adjustment) { \n" +
                    "// Algorithm from Chapter 16 of OpenGL Shading Language \n" +
                    "const vec3 W = vec3(0.2125, 0.7154, 0.0721); \n" +
                    "vec3 intensity = vec3(dot(rgb, W)); \n" +
                    "return mix(intensity, rgb, adjustment); \n" +
                    "} \n";

    /**
     * BlendColorBurnf returns 0 for a zero blend value instead of dividing by it.
     */
    protected final String blendSource =
            "#define BlendOverlayf(base, blend) \t(base < 0.5 ? (2.0 * base * blend) : (1.0 - 2.0 * (1.0 - base) * (1.0 - blend)))\n" +
                    "#define BlendSoftLightf(base, blend) \t((blend < 0.5) ? (2.0 * base * blend + base * base * (1.0 - 2.0 * blend)) : (sqrt(base) * (2.0 * blend - 1.0) + 2.0 * base * (1.0 - blend)))\n" +
                    "#define Blend(base, blend, funcf) \t\tvec3(funcf(base.r, blend.r), funcf(base.g, blend.g), funcf(base.b, blend.b))\n" +
                    "#define BlendSoftLight(base, blend) \tvec3(BlendSoftLightf(base.r, blend.r), BlendSoftLightf(base.g, blend.g), BlendSoftLightf(base.b, blend.b))\n" +
                    "#define BlendOverlay(base, blend) \t\tBlend(base, blend, BlendOverlayf)\n" +
                    "#define BlendSubstractf(base, blend) \tmax(base + blend - 1.0, 0.0)\n" +
                    "#define BlendHardLight(base, blend) \tBlendOverlay(blend, base)\n" +
                    "#define BlendScreenf(base, blend) \t\t(1.0 - ((1.0 - base) * (1.0 - blend))) \n" +
                    "#define BlendScreen(base, blend) \t\tBlend(base, blend, BlendScreenf)\n" +
                    "#define BlendColorBurnf(base, blend) \t((blend == 0.0) ? blend : max((1.0 - ((1.0 - base) / blend)), 0.0))\n" +
                    "#define BlendColorBurn(base, blend) \tBlend(base, blend, BlendColorBurnf)\n" +
                    "#define BlendMultiply(base, blend) \t\t(base * blend)\n";

    /**
     * Transforms each vertex by u_MVPMatrix and each texture coordinate by u_STMatrix, extending
     * the 2D coordinate to (s, t, 0, 1) so the matrix's translation column applies, then keeps
     * only .st. Statements are joined without line breaks, which GLSL accepts because semicolons
     * separate them.
     */
    protected final String basicVertexSource =
            "attribute vec4 a_Position;" +
                    "attribute vec2 a_TexCoordinate;" +
                    "uniform mat4 u_MVPMatrix;" +
                    "uniform mat4 u_STMatrix;" +
                    "varying vec2 v_TexCoordinate;" +
                    "void main() {" +
                    "  gl_Position = u_MVPMatrix * a_Position;" +
                    "  v_TexCoordinate = (u_STMatrix * vec4(a_TexCoordinate, 0.0, 1.0)).st;" +
                    "}\n";

    /**
     * The external OES sampler is needed for textures bound as GL_TEXTURE_EXTERNAL_OES. The
     * extension line must precede other source, which is why the header always goes first.
     */
    protected final String oesHeader =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;" +
                    "uniform samplerExternalOES u_Texture; \n";

    /**
     * GLSL ES fragment shaders have no default float precision, so both headers declare mediump
     * before any float is used.
     */
    protected final String sampler2dHeader =
            "precision mediump float;" +
                    "uniform sampler2D u_Texture; \n";

    /**
     * Opens main and leaves it open; only a footer closes it. The varying name must match the one
     * the vertex shader writes, or the program will not link.
     */
    protected final String fragmentHeader =
            "varying vec2 v_TexCoordinate;" +
                    "uniform float u_Alpha; " +
                    "void main() {" +
                    "  vec4 color = texture2D(u_Texture, v_TexCoordinate); ";

    /**
     * Scales only alpha and leaves rgb unchanged.
     */
    protected final String alphaFooter =
            "   color.a *= u_Alpha; \n" +
                    "   gl_FragColor = color; \n" +
                    "} \n";

    /**
     * Scales all four channels, as premultiplied-alpha output expects.
     */
    protected final String rgbaFooter =
            "   color.rgba *= u_Alpha; \n" +
                    "   gl_FragColor = color; \n" +
                    "} \n";

    public String vertexShader() {
        return basicVertexSource;
    }

    /**
     * Both flags are read here, so they must be set before the source is fetched.
     */
    public String fragmentShader() {
        // Example: useExternalTexture true and useRgba false gives oesHeader + fragmentHeader +
        // alphaFooter, which keeps the #extension line first.
        return (useExternalTexture ? oesHeader : sampler2dHeader)
                + fragmentHeader
                + (useRgba ? rgbaFooter : alphaFooter);
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void prepare() {
    }

    public void release() {
    }

    /**
     * With both flags false, the source samples a sampler2D and scales only alpha.
     */
    public boolean useExternalTexture = false;
    public boolean useRgba = false;

}

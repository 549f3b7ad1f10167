/*
 * Builds GLSL ES source for a two-texture effect: the vertex stage transforms a_TexCoordinate1 by
 * u_STMatrix and passes a_TexCoordinate through unchanged, and fragmentShader() joins string
 * fragments into the program for the BlendMode given at construction. Each fragment program
 * samples an external OES texture (u_Texture1) as the base color and a regular 2D texture
 * (u_Texture) as the blend or mask input. It combines them per mode and writes the color with
 * alpha taken from the mask times u_Alpha. The fragments must be joined in a fixed order: header,
 * helper macros or functions, a sampling block that opens main, the mode's blend step, then
 * maskOutput, which closes main.
 */
package unnamed;

/**
 * Shader that blends two textures using preset blend modes.
 * In case of the Mask blend mode, the red channel of the mask
 * gets applied to the alpha channel of the input texture. This
 * is useful to apply per-pixel alpha to a color-only texture. The
 * red channel of the mask doesn't get premultiplied into the
 * texture color.
 */
public class BlendEffectShader extends ShaderSource {
    /**
     * The mode determines how the input and mask textures get blended.
     */
    public enum BlendMode {
        Mask,
        /**
         * Soft-light of the mask color onto the base color; alpha comes from the mask alpha, not
         * its red channel.
         */
        Softlight,
        /**
         * The output color comes from u_Texture, scaled by u_Brightness and by how far the base
         * color's luma sits from u_BackgroundAverage.
         */
        Paint,
        /**
         * Half-desaturates the base color, then mixes soft-light and overlay blends weighted by
         * the resulting luma.
         */
        Oldify,
        /**
         * Shifts where the base texture is sampled by an offset read from u_Texture's red and
         * green, then half-desaturates; the output alpha is u_Alpha alone.
         */
        Displace_Desaturated
    }

    /**
     * v_ScreenCoords, derived from a_TexCoordinate1, samples the external texture, while
     * v_TexCoordinate samples the mask texture; the shader reads both attributes and both
     * matrices.
     */
    protected final String vertexSource = "" +
            "uniform mat4 u_MVPMatrix;      \n" + // A constant representing the combined model/view/projection matrix.
            "attribute vec4 a_Position;     \n" + // Per-vertex position information we will pass in.
            "attribute vec2 a_TexCoordinate;\n" + // Input texture coordinate
            "attribute vec2 a_TexCoordinate1;\n" + // 2nd input texture coordinate
            "uniform mat4 u_STMatrix;" +
            "varying vec2 v_TexCoordinate;  \n" + // This will be passed into the fragment shader.
            "varying vec2 v_ScreenCoords;  \n" +  // This will be passed into the fragment shader.
            "void main()                    \n" + // The entry point for our vertex shader.
            "{                              \n" +
            // Pass through the texture coordinate.
            "   v_ScreenCoords = (u_STMatrix * vec4(a_TexCoordinate1, 0.0, 1.0)).st;\n" +
            "   v_TexCoordinate = a_TexCoordinate;\n" +
            // gl_Position is a special variable used to store the final position.
            // Multiply the vertex by the matrix to get the final point in normalized screen coordinates.
            "   gl_Position = u_MVPMatrix * a_Position;  \n" +
            "}                              \n";

    @Override
    public String vertexShader() {
        return vertexSource;
    }

    protected final String blendFragmentHeader = "" +
            "#extension GL_OES_EGL_image_external : require     \n" +
            "precision mediump float;       \n" + // Set the default precision to medium.
            "uniform samplerExternalOES u_Texture1; \n" +
            "uniform sampler2D u_Texture;   \n" +
            "uniform float u_Alpha;   \n" +
            "varying vec2 v_TexCoordinate;   \n" + // tex coordinate for normal texture sampling
            "varying vec2 v_ScreenCoords;   \n"; // This is the interpolated input screen coordinate.

    /**
     * Opens main(), so macros, helper functions and extra uniforms must be joined in before it or
     * they would land inside the function body.
     */
    protected final String colorSampling = "" +
            "void main() { \n" +
            "   vec4 color = texture2D(u_Texture1, v_ScreenCoords);     \n" +
            "   vec4 value = texture2D(u_Texture, v_TexCoordinate);     \n";


    /**
     * Declares u_STMatrix1 before opening main and sets value to opaque black, so maskOutput
     * yields alpha u_Alpha. The mask's red and green are recentered from 0..1 to -0.5..0.5,
     * transformed by u_STMatrix1 (its translation applies, since w is 1) and scaled by -0.08; with
     * an identity matrix, texel (1.0, 0.5) gives offset (-0.04, 0.0).
     */
    protected final String displaceSampling = "" +
            "uniform mat4 u_STMatrix1;" +
            "void main() { \n" +
            " vec4 value = vec4(0, 0, 0, 1.0);     \n" +
            " vec2 offset = texture2D(u_Texture, v_TexCoordinate).xy - vec2(0.5, 0.5);     \n" +
            " offset = (u_STMatrix1 * vec4(offset, 0.0, 1.0)).st;     \n" +
            " offset *= vec2(-0.08, -0.08);     \n" +
            " vec4 color = texture2D(u_Texture1, v_ScreenCoords + offset);     \n";


    /**
     * Closes main(). Color RGB passes through without being multiplied by alpha; e.g. value.a 0.5
     * and u_Alpha 0.8 give alpha 0.4.
     */
    protected final String maskOutput = "" +
            " color.a = value.a * u_Alpha; \n" +
            " gl_FragColor = color;          \n" +
            "}                               \n";

    /**
     * Must come before maskOutput so that the red channel replaces value.a in the alpha product.
     */
    protected final String alphaFromRed = "" +
            " value.a = value.r;     \n";

    /**
     * Needs the BlendSoftLight macro, which only the Softlight, Paint and Oldify sources define;
     * the base color is the first argument.
     */
    protected final String softLightBlend = "" +
            " color.rgb = BlendSoftLight(color.rgb, value.rgb);     \n";

    /**
     * Needs czm_saturation in the source; 0.5 lands halfway between grey and the original, e.g.
     * pure red (1, 0, 0) has intensity 0.2125 and becomes (0.60625, 0.10625, 0.10625).
     */
    protected final String saturationBlend = "" +
            " color.rgb = czm_saturation(color.rgb, 0.5); \n";

    /**
     * Desaturates first, then weights overlay by the desaturated luma v and soft-light by 1 - v,
     * so dark pixels lean on soft-light and bright ones on overlay; v 0.25 takes 75% soft-light.
     */
    protected final String mixedBlend = "" +
            " color.rgb = czm_saturation(color.rgb, 0.5); \n" +
            " vec3 color1 = BlendSoftLight(color.rgb, value.rgb); \n" +
            " vec3 color2 = BlendOverlay(color.rgb, value.rgb); \n" +
            " float v = dot(color.rgb, vec3(0.299, 0.587, 0.114)); \n" +
            " color.rgb = mix(color1, color2, v);     \n";

    /**
     * Joined in before colorSampling because uniforms may only be declared at global scope.
     */
    protected final String brightnessUniforms = "" +
            "uniform float u_Brightness;   \n" +
            "uniform float u_BackgroundInfluence;   \n" +
            "uniform float u_BackgroundAverage;   \n";

    /**
     * The base color supplies only luma; the output RGB comes from the mask. effect is 1 when luma
     * equals u_BackgroundAverage or influence is 0; luma 0.6, average 0.4 and influence 0.5 give
     * (1.5 - 1) * 0.5 + 1 = 1.25.
     */
    protected final String brightnessBlend = "" +
            " float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114)); \n" +
            " float effect = ((luma / (1.0 * u_BackgroundAverage) - 1.0) * u_BackgroundInfluence + 1.0); \n" +
            " color.rgb = (u_Brightness * effect) * value.rgb;     \n";

    /**
     * Read on every fragmentShader() call; a null mode makes that switch throw
     * NullPointerException.
     */
    protected BlendMode mode;

    public BlendEffectShader(BlendMode mode) {
        this.mode = mode;
    }

    @Override
    public String fragmentShader() {
        String template;
        switch (mode) {
            case Mask:
                template = blendFragmentHeader + colorSampling + alphaFromRed + maskOutput;
                break;
            case Softlight:
                template = blendFragmentHeader +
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
                        "#define BlendMultiply(base, blend) \t\t(base * blend)\n" +
                        colorSampling + softLightBlend + maskOutput;
                break;
            case Paint:
                // There is no alpha-from-red step here, so the output alpha is u_Texture alpha
                // times u_Alpha.
                template = blendFragmentHeader +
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
                        "#define BlendMultiply(base, blend) \t\t(base * blend)\n" +
                        brightnessUniforms + colorSampling + brightnessBlend + maskOutput;
                break;
            case Oldify:
                // czm_saturation is defined ahead of colorSampling because mixedBlend calls it
                // inside main.
                template = blendFragmentHeader +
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
                        "#define BlendMultiply(base, blend) \t\t(base * blend)\n" +
                        "vec3 czm_saturation(vec3 rgb, float adjustment) { \n" +
                        "// Algorithm from Chapter 16 of OpenGL Shading Language \n" +
                        "const vec3 W = vec3(0.2125, 0.7154, 0.0721); \n" +
                        "vec3 intensity = vec3(dot(rgb, W)); \n" +
                        "return mix(intensity, rgb, adjustment); \n" +
                        "} \n" +
                        colorSampling + mixedBlend + maskOutput;
                break;
            case Displace_Desaturated:
                // No blend macros are needed, since saturationBlend only calls czm_saturation.
                template = blendFragmentHeader +
                        "vec3 czm_saturation(vec3 rgb, float adjustment) { \n" +
                        "// Algorithm from Chapter 16 of OpenGL Shading Language \n" +
                        "const vec3 W = vec3(0.2125, 0.7154, 0.0721); \n" +
                        "vec3 intensity = vec3(dot(rgb, W)); \n" +
                        "return mix(intensity, rgb, adjustment); \n" +
                        "} \n" +
                        displaceSampling + saturationBlend + maskOutput;
                break;
            default:
                // Falls back to the base class's fragment source for any mode without a case here.
                template = super.fragmentShader();
                break;
        }
        return template;
    }

}

/*
 * Night-vision filter: fragmentShader joins a header chosen by useExternalTexture, an applyNV
 * function, the shared fragment header, one applyNV call and a footer chosen by useRgba.
 */
package unnamed;

public class NvShader extends ShaderSource {

    protected final String nvSource =
            "color.rgb = applyNV(color.rgb); \n";

    @Override
    public String fragmentShader() {
        // applyNV fades the source by 1 - intensity and adds its luma, scaled by intensity, as
        // green plus white above 0.75: intensity 1 and luma 0.9 give h 0.3 and (0.39, 1.155,
        // 0.48).
        return (useExternalTexture ? oesHeader : sampler2dHeader)
                + "uniform float intensity;\n" +
                "lowp vec3 applyNV(lowp vec3 color){\n" +
                "mediump float luma = dot(color, vec3(0.299, 0.587, 0.114));\n" +
                "luma = 1.0 * luma;\n" +
                "color *= clamp(1.0 - intensity, 0.0, 1.0);\n" +
                "luma *= intensity;\n" +
                "mediump float h = 2.0 * max(luma - 0.75, 0.0);\n" +
                "luma = clamp(luma, 0.0, 1.0);\n" +
                "lowp vec3 result = luma * vec3(0.1, 0.95, 0.2) + vec3(h, h, h);\n" +
                "return color + result;\n" +
                "}\n"
                + fragmentHeader
                + nvSource
                + (useRgba ? rgbaFooter : alphaFooter);
    }

}

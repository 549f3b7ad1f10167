/*
 * Generates a one-dimensional Gaussian blur: the vertex shader passes positions through without a
 * matrix, so geometry must already be in clip space. The fragment shader averages the center texel
 * with numBlurPixelsPerSide pairs of neighbors spaced by blurStep. Neither name is declared
 * elsewhere in the template, so sampleCountDecl() and stepDecl() from BlurShaderBase must supply
 * them.
 */
package unnamed;

/**
 * A blur shader that uses a simple gaussian filter.
 */
public class GaussianBlurShader extends BlurShaderBase {
    private final String vertexHeader = "" +
                "precision mediump float;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TexCoordinate;\n" +
                "uniform vec2 u_BlurSize;\n";

    private final String vertexSource = "" +
                "precision mediump float;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TexCoordinate;\n" +
                "uniform vec2 u_BlurSize;\n" +
                "varying vec2 v_TexCoordinate;"  +
                "void main() {" +
                "  v_TexCoordinate = a_TexCoordinate;" +
                "  gl_Position = a_Position;" +
                "}\n";

    public GaussianBlurShader(BlurDirection direction, int radius) {
        super(direction, radius);
    }

    public String getBlurVertexSource() {
        return vertexSource;
    }

    public String getBlurFragmentSource() {
        // Weights are built incrementally instead of calling exp per tap: x holds the current
        // weight, y the ratio to the next weight, and z how that ratio shrinks. With u_Sigma 1, x
        // starts at 0.3989, y at 0.6065 and z at 0.3679; one update gives x 0.2420 and the next
        // gives 0.0540, matching the Gaussian at 1 and 2. Dividing by coefficientSum makes the
        // taps sum to one, and alpha is forced to 1.0.
        String template = "" +
            "precision mediump float;\n" +
            "uniform float u_Sigma;\n" +
            "uniform vec2 u_BlurSize;\n" +
            "uniform sampler2D u_Texture;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "const float pi = 3.14159265;\n" + sampleCountDecl() +
            "void main() {\n" +
            "  vec3 incGaussian;\n" +
            "  incGaussian.x = 1.0 / (sqrt(2.0 * pi) * u_Sigma);\n" +
            "  incGaussian.y = exp(-0.5 / (u_Sigma * u_Sigma));\n" +
            "  incGaussian.z = incGaussian.y * incGaussian.y;\n" +
            "  vec4 avgValue = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "  float coefficientSum = 0.0;\n" +
            "  avgValue += texture2D(u_Texture, v_TexCoordinate) * incGaussian.x;\n" +
            "  coefficientSum += incGaussian.x;\n" +
            "  incGaussian.xy *= incGaussian.yz;\n  " + stepDecl() +
            "  for (float i = 1.0; i <= numBlurPixelsPerSide; i++) {\n" +
            "    avgValue += texture2D(u_Texture, v_TexCoordinate - i * blurStep) * incGaussian.x;\n" +
            "    avgValue += texture2D(u_Texture, v_TexCoordinate + i * blurStep) * incGaussian.x;\n" +
            "    coefficientSum += 2.0 * incGaussian.x;\n" +
            "    incGaussian.xy *= incGaussian.yz;\n" +
            "  }\n" +
            "  avgValue = avgValue / coefficientSum;\n" +
            "  gl_FragColor = vec4(avgValue.r, avgValue.g, avgValue.b, 1.0);\n" +
            "}\n";
        return template;
    }

    @Override
    public String vertexShader() {
        return getBlurVertexSource();
    }

    @Override
    public String fragmentShader() {
        return getBlurFragmentSource();
    }
}

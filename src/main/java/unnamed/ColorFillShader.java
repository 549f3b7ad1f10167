/*
 * Produces a flat-color shader pair: vertices go through u_MVPMatrix, and every fragment gets one
 * constant RGBA that is fixed when the object is built.
 */
package unnamed;

/**
 * Shader that fills with a solid color.
 */
public class ColorFillShader extends ShaderSource {
    protected String vertexSource = "" +
            "attribute vec4 a_Position;" +
            "uniform mat4 u_MVPMatrix;" +
            "void main() {" +
            "  gl_Position = u_MVPMatrix * a_Position;" +
            "}\n";

    protected String fragmentSource = "" +
            "precision mediump float;" +
            "void main() { " +
            "  gl_FragColor = vec4(${RED}, ${GREEN}, ${BLUE}, ${ALPHA}); \n" +
            "}\n";

    /**
     * The placeholders are replaced with Java's float text, e.g. (1f, 0.5f, 0f, 1f) bakes in
     * vec4(1.0, 0.5, 0.0, 1.0).
     */
    public ColorFillShader(float red, float green, float blue, float alpha) {
        fragmentSource = fragmentSource.replace("${RED}", "" + red);
        fragmentSource = fragmentSource.replace("${GREEN}", "" + green);
        fragmentSource = fragmentSource.replace("${BLUE}", "" + blue);
        fragmentSource = fragmentSource.replace("${ALPHA}", "" + alpha);
    }

    @Override
    public String vertexShader() {
        return vertexSource;
    }

    @Override
    public String fragmentShader() {
        return fragmentSource;
    }
}

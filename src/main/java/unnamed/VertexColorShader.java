/*
 * Colors geometry by interpolating a per-vertex RGB value from a_Color across each primitive.
 */
package unnamed;

public class VertexColorShader extends ShaderSource {
    /**
     * The alpha of a_Color is dropped, and every fragment takes its alpha from u_Alpha, so the
     * whole draw shares one opacity.
     */
    protected final String vertexSource = "" +
            "attribute vec4 a_Position;" +
            "attribute vec4 a_Color;" +
            "uniform mat4 u_MVPMatrix;" +
            "varying vec3 v_Color;" +
            "void main() {" +
            "  v_Color = a_Color.rgb;" +
            "  gl_Position = u_MVPMatrix * a_Position;" +
            "}\n";

    protected final String fragmentSource = "" +
            "precision mediump float;" +
            "varying vec3 v_Color; " +
            "uniform float u_Alpha; " +
            "void main() {" +
            "gl_FragColor = vec4(v_Color, u_Alpha); \n" +
            "} \n";

    @Override
    public String vertexShader()
    {
        return vertexSource;
    }

    @Override
    public String fragmentShader() {
        return fragmentSource;
    }
}

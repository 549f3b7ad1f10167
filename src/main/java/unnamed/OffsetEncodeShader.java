/*
 * Renders texture coordinates into color so OffsetDecodeShader can read them back as offsets: each
 * coordinate's distance from 0.5 is multiplied by ten, then x is written to red and green and y to
 * blue and alpha.
 */
package unnamed;

public class OffsetEncodeShader extends ShaderSource {
    /**
     * E.g. coordinate 0.51 becomes 0.6; only coordinates within 0.05 of 0.5 map into 0..1.
     */
    private final String vertexSource = "" +
            "precision highp float; " +
            "attribute vec4 a_Position;" +
            "attribute vec2 a_TexCoordinate;" +
            "uniform mat4 u_MVPMatrix;" +
            "varying vec2 v_Offsets;" +
            "void main(){" +
            "   gl_Position = u_MVPMatrix * a_Position; " +
            "   v_Offsets = (a_TexCoordinate - vec2(0.5, 0.5)) * 10.0 + vec2(0.5, 0.5); " +
            "}";

    private final String fragmentSource = "" +
            "precision highp float; " +
            "vec2 encodeFloat2(float v) {" +
            "return vec2(v, v);" +
            "}" +
            "varying vec2 v_Offsets;" +
            "void main(){" +
            "   gl_FragColor = vec4(encodeFloat2(v_Offsets.x), encodeFloat2(v_Offsets.y));" +
            "}";

    @Override
    public String vertexShader() {
        return vertexSource;
    }

    @Override
    public String fragmentShader() {
        return fragmentSource;
    }
}

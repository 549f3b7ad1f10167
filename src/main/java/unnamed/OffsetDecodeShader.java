/*
 * Warps one texture by a per-pixel offset field written by OffsetEncodeShader: u_Texture1 holds
 * the encoded offsets, each coordinate set has its own ST matrix, and the color is sampled from
 * u_Texture at the coordinate minus the decoded offset. With outputOffsets set, the shader writes
 * the offsets as color instead.
 */
package unnamed;

public class OffsetDecodeShader extends ShaderSource {
    private boolean outputOffsets = false;

    public OffsetDecodeShader(boolean outputOffsets) {
        this.outputOffsets = outputOffsets;
    }

    @Override
    public String vertexShader() {
        return "" +
                "precision highp float;" +
                "attribute vec4 a_Position;" +
                "attribute vec2 a_TexCoordinate;" +
                "attribute vec2 a_TexCoordinate1;" +
                "uniform mat4 u_MVPMatrix;" +
                "uniform mat4 u_STMatrix;" +
                "uniform mat4 u_STMatrix1; " +
                "varying vec2 v_TexCoordinate;" +
                "varying vec2 v_TexCoordinate1;" +
                "void main() { " +
                " gl_Position = u_MVPMatrix * a_Position; " +
                " v_TexCoordinate = (u_STMatrix * vec4(a_TexCoordinate, 0.0, 1.0)).st; " +
                " v_TexCoordinate1 = (u_STMatrix1 * vec4(a_TexCoordinate1, 0.0, 1.0)).st;" +
                "}\n";
    }

    @Override
    public String fragmentShader() {
        // decodeFloat2 undoes the encoder's tenfold spread around 0.5 and reads only the first
        // value of each duplicated pair; a stored 0.6 decodes to 0.51, which 2 * (x - 0.5) turns
        // into an offset of 0.02, shown as 0.2 in offset output.
        return "" +
                "precision highp float; " +
                "float decodeFloat2(vec2 v) {" +
                "return (v.x - 0.5) / 10.0 + 0.5;" +
                "}" +
                "uniform sampler2D u_Texture;" +
                "uniform sampler2D u_Texture1;" +
                "varying vec2 v_TexCoordinate;" +
                "varying vec2 v_TexCoordinate1;" +
                "void main() { " +
                " vec4 encOffs = texture2D(u_Texture1, v_TexCoordinate1); " +
                " vec2 offs = vec2(decodeFloat2(encOffs.xy), decodeFloat2(encOffs.zw)); " +
                " offs = 2.0 * (offs - vec2(0.5, 0.5)); " +
                " vec4 color = texture2D(u_Texture, v_TexCoordinate - offs); " +
                (outputOffsets ?
                "  gl_FragColor = vec4(offs.x * 10.0, offs.y * 10.0, 0.0, 1.0); " :
                "  gl_FragColor = vec4(color.r, color.g, color.b, 1.0); ") +
                " }\n";
    }
}

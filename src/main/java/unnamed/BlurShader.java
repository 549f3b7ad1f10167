/*
 * Generates GLSL source for one pass of an edge-preserving blur along a single axis with nine
 * samples. The vertex shader precomputes the nine sample coordinates, packing two into each vec4
 * varying. The fragment shader weights each sample by a fixed kernel, scaled down by its color
 * distance from the center sample. The vertical pass also blends in the center texel of a second
 * texture.
 */
package unnamed;

public class BlurShader extends BlurShaderBase {
    public BlurShader(BlurDirection dir) {
        // Radius 1 makes the inherited per-side constant 0.0.
        super(dir, 1);
    }

    /**
     * Sample i lands at a_TexCoordinate + i * 6 * u_BlurSize along the chosen axis, for i from -4
     * to 4. A horizontal pass with u_BlurSize.x of 0.001 puts the outer samples 0.024 away, and
     * the off-axis offset stays zero.
     */
    @Override
    public String vertexShader() {
        // Sample offsets are computed in the vertex shader
        String sourceFormat =
                        "attribute vec4 a_Position;\n" +
                        "attribute vec2 a_TexCoordinate;\n" +
                        "uniform vec2 u_BlurSize;\n" +
                        sampleCountDecl() +
                        "varying vec4 v_BlurTexCoords[5];\n" +
                        "void main()\n" +
                        "{\n" +
                        "  " + stepDecl() +
                        "  blurStep *= 6.0;\n" +    // sample increment multiplier
                        "  v_BlurTexCoords[0].xy = a_TexCoordinate + vec2(-4.0, -4.0) * blurStep;\n" +
                        "  v_BlurTexCoords[0].zw = a_TexCoordinate + vec2(-3.0, -3.0) * blurStep;\n" +
                        "  v_BlurTexCoords[1].xy = a_TexCoordinate + vec2(-2.0, -2.0) * blurStep;\n" +
                        "  v_BlurTexCoords[1].zw = a_TexCoordinate + vec2(-1.0, -1.0) * blurStep;\n" +
                        "  v_BlurTexCoords[2].xy = a_TexCoordinate;\n" +
                        "  v_BlurTexCoords[2].zw = a_TexCoordinate + vec2( 1.0,  1.0) * blurStep;\n" +
                        "  v_BlurTexCoords[3].xy = a_TexCoordinate + vec2( 2.0,  2.0) * blurStep;\n" +
                        "  v_BlurTexCoords[3].zw = a_TexCoordinate + vec2( 3.0,  3.0) * blurStep;\n" +
                        "  v_BlurTexCoords[4].xy = a_TexCoordinate + vec2( 4.0,  4.0) * blurStep;\n" +
                        "  gl_Position = a_Position;\n" +
                        "}\n";

        return sourceFormat;
    }

    /**
     * Only the vertical pass adds this term. The result becomes 0.3 of u_Texture1 at the center
     * plus 0.7 of the blurred color, because mix weights its second argument by intensity.
     */
    private String directionTerm() {
        return direction == BlurDirection.Vertical ?
                "color = mix(texture2D(u_Texture1, v_BlurTexCoords[ 2].xy).rgb, color, intensity);\n" :
                "";
    }

    @Override
    public String fragmentShader() {
        // The kernel weights sum to 1.0, which is 0.20236 plus twice 0.39882. A neighbor's weight
        // falls to zero once its color lies 1/6 or more from the center color. The center weight
        // is always kept, so res.w never drops below 0.20236 and the final division is never by
        // zero.
        String sourceFormat =
                "precision mediump float;\n" +
                "uniform sampler2D u_Texture;\n" +
                "uniform sampler2D u_Texture1;\n" +
                "varying vec4 v_BlurTexCoords[5];\n" +
                "const float factor = 6.0;\n" +
                "const float intensity = 0.7;\n" +
                "vec4 addSample(vec3 center, vec2 texCoords, float weight) {\n" +
                "   vec3 color = texture2D(u_Texture, texCoords).rgb;\n" +
                "   float w = weight * max(1.0 - distance(center, color) * factor, 0.0);\n" +
                "   return vec4(w * color, w);\n" +
                "}\n" +
                "void main() {\n" +
                "  float w;\n" +
                "  vec3 center = texture2D(u_Texture, v_BlurTexCoords[ 2].xy).rgb;\n" +
                "  vec4 res = vec4(0.20236 * center, 0.20236);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 0].xy, 0.028532);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 0].zw, 0.067234);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 1].xy, 0.124010);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 1].zw, 0.179044);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 2].zw, 0.179044);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 3].xy, 0.124010);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 3].zw, 0.067234);\n" +
                "  res += addSample(center, v_BlurTexCoords[ 4].xy, 0.028532);\n" +
                "  vec3 color = res.xyz / res.w;\n" +
                directionTerm() +
                "  gl_FragColor = vec4(color, 1.0);\n" +
                "}\n";
        return sourceFormat;
    }
}

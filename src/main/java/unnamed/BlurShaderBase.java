/*
 * Holds the blur axis and radius shared by blur shader generators, and emits the GLSL constant
 * declarations and step expression that they splice into their sources.
 */
package unnamed;

public class BlurShaderBase extends ShaderSource {
    public enum BlurDirection {
        Horizontal,
        Vertical
    }

    protected BlurDirection direction;
    protected int radius;

    protected String sampleCountDecl() {
        return directionDecl(direction) + radiusDecl();
    }

    protected String directionDecl(BlurDirection direction) {
        String dir = "";
        switch (this.direction) {
            case Horizontal:
                dir = "const vec2 c_BlurDirection = vec2(1.0, 0.0);\n";
                break;
            case Vertical:
                dir = "const vec2 c_BlurDirection = vec2(0.0, 1.0);\n";
                break;
        }
        return dir;
    }

    protected String radiusDecl() {
        // Integer division happens before the float cast, so radius 1 yields 0.0 and radius 4
        // yields 1.0.
        return "const float numBlurPixelsPerSide = " + (float)((radius - 1) / 2) + ";\n";
    }

    protected String stepDecl() {
        // Zeroes the off-axis component of u_BlurSize using c_BlurDirection, so that constant must
        // be declared earlier in the source.
        return "vec2 blurStep = vec2(u_BlurSize.x * c_BlurDirection.x, u_BlurSize.y * c_BlurDirection.y);\n";
    }

    public BlurShaderBase(BlurDirection direction, int radius) {
        super();
        this.direction = direction;
        this.radius = radius;
    }
}

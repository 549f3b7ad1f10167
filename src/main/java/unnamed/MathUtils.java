/*
 * Stateless float helpers: a linear mapping between ranges, and a column-major 4x4 matrix applied
 * to a 3D point with an implied w of 1.
 */
package unnamed;

public class MathUtils {

    /**
     * Maps value from inMin..inMax onto outMin..outMax, without clamping. Example: 0.25 from 0..1
     * onto -1..1 gives -0.5.
     */
    public static float interpolate(float value, float inMin, float inMax, float outMin, float outMax) {
        // When inMin equals inMax the division is by zero, so float math gives infinity or NaN
        // instead of throwing.
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * Multiplies the column-major 4x4 matrix m with the point (x, y, z, 1) read from in at inOffset
     * and writes x, y, z, w to out at outOffset.
     */
    public static void transformPoint(float[] out, int outOffset, float[] m, float[] in, int inOffset) {
        float x = in[inOffset], y = in[inOffset + 1], z = in[inOffset + 2];
        for (int row = 0; row < 4; row++) {
            // Column j of m starts at index 4*j, so m[12 + row] is the translation; with m
            // identity except m[12] = 5, the point (1, 2, 3) becomes (6, 2, 3, 1).
            out[outOffset + row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row];
        }
    }
}

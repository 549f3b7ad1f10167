/*
 * Per-face output slots filled by FaceTracker.track: a 16-float transform, landmark arrays,
 * confidence and time.
 */
package unnamed;

public class FaceResult {
    public float[] transform = new float[16];
    public float[] landmarks2d = new float[714];
    public float[] landmarks3d = new float[1071];
    public int status = 0;
    public float confidence = 0.5f;
    public long timestamp = 0;
}

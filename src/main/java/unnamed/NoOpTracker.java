/*
 * Forwards each face from setFaces to onFace with zero time, period and amplitude; onFace and
 * setIntensity do nothing here, so subclasses supply the work.
 */
package unnamed;

import java.util.List;

public class NoOpTracker implements EffectRenderer {

    @Override
    public void setFaces(List<FaceResult> faces) {
        for (FaceResult face : faces) {
            onFace(face, 0f, 0f, 0f);
        }
    }

    public void onFace(FaceResult face, float time, float period, float amplitude) {
    }

    @Override
    public void setIntensity(float scale) {

    }
}

package unnamed;

import java.util.List;

/**
 * FaceEffect obtains one from createRenderer during construction.
 */
public interface EffectRenderer {
    void setIntensity(float value);
    void setFaces(List<FaceResult> faces);
}

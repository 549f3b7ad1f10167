/*
 * Drives animators and the scene script from face tracking results. setFaces first lets the base
 * class call onFace for each face; with a face limit of one or less, onFace applies every animator
 * to that face, while with a higher limit every animator instead gets the whole list once through
 * applyToFirst after that loop. When a script runtime exists, onFace runs updateFace with the face
 * exposed in the shared state and setIntensity runs onEnterFrame with the scale, each storing the
 * call's elapsed nanoseconds, or 0 without a runtime.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class SceneTracker extends NoOpTracker {

    private final EffectConfig effectHolder;
    private final EffectState effectState;
    private final SceneProvider listener;

    public SceneTracker(EffectConfig effectHolder,
                        EffectState effectState,
                        SceneProvider listener) {
        this.effectHolder = effectHolder;
        this.effectState = effectState;
        this.listener = listener;
    }

    private EffectConfig getEffectHolder() {
        return this.effectHolder;
    }

    private EffectState getEffectState() {
        return this.effectState;
    }

    /**
     * Asked from the provider on every call, so a runtime attached later is picked up without
     * rebuilding the tracker.
     */
    private ScriptRuntime getScriptRuntime() {
        return this.listener.getScene();
    }

    @Override
    public void setFaces(List<FaceResult> faces) {
        super.setFaces(faces);
        if (getEffectHolder().getMaxFaces() > 1) {
            long time = System.nanoTime();
            Map<String, RendererEffect> animators = getEffectState().getAnimations();
            for (RendererEffect animator : animators.values()) {
                animator.applyToFirst(time, faces);
            }
        }
    }

    @Override
    public void onFace(FaceResult face, float time, float period, float amplitude) {
        super.onFace(face, time, period, amplitude);
        if (getEffectHolder().getMaxFaces() <= 1) {
            long timestamp = System.nanoTime();
            Map<String, RendererEffect> animators = getEffectState().getAnimations();
            for (RendererEffect animator : animators.values()) {
                animator.apply(timestamp, face);
            }
        }
        if (getScriptRuntime() != null) {
            getEffectState().setFace(face);
            getEffectState().setPoints(face.transform);
            long time1 = System.nanoTime();
            getScriptRuntime().callFunction("updateFace");
            getEffectState().setStartTime(System.nanoTime() - time1);
            // Cleared after the call, so the state holds a face only while updateFace runs.
            getEffectState().setFace(null);
        } else {
            getEffectState().setStartTime(0L);
        }
    }

    @Override
    public void setIntensity(float scale) {
        super.setIntensity(scale);
        if (getScriptRuntime() != null) {
            Object[] args = { scale };
            long time = System.nanoTime();
            getScriptRuntime().callFunction("onEnterFrame", args);
            getEffectState().setStopTime(System.nanoTime() - time);
        } else {
            getEffectState().setStopTime(0L);
        }
    }

}

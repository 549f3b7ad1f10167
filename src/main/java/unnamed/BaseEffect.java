/*
 * Base for face effects that share one effect script and one scene provider, both created lazily
 * on first use. createRenderer builds a SceneTracker over the same config, state and provider, so
 * script calls made during tracking reach the runtime that provider holds. setOutputTarget starts
 * the script and reset stops it, each only after the superclass step has run.
 */
package unnamed;

import android.content.Context;

import me.zenrator.sdk.android.effect.base.EffectScript;

public abstract class BaseEffect extends FaceEffect {

    private EffectScript effectScript;
    private SceneProvider sceneProvider;

    @Override
    protected EffectRenderer createRenderer() {
        return new SceneTracker(this.getConfig(),
                this.getState(),
                this.getSceneProvider());
    }

    protected FaceMaskEffect createEffectScript() {
        return new FaceMaskEffect(
                getLayers(), getState(), getConfig(), getSceneProvider());
    }

    /**
     * Creates the script once and returns the same instance afterwards; subclasses change its type
     * by overriding createEffectScript.
     */
    protected EffectScript getEffectScript() {
        if (effectScript == null) effectScript = createEffectScript();
        return effectScript;
    }

    protected SceneProvider getSceneProvider() {
        if (sceneProvider == null) sceneProvider = new SceneHolder();
        return sceneProvider;
    }

    @Override
    public void initialize(Context context, DeviceConfig config) {
        super.initialize(context, config);
        // Cleared after the base initialize, so subclasses register their objects and animations
        // from scratch.
        getState().clear();
    }

    @Override
    public void setOutputTarget(RenderContext target) {
        super.setOutputTarget(target);
        getEffectScript().startEffect();
    }

    @Override
    public void reset() {
        super.reset();
        getEffectScript().stopEffect();
    }
}

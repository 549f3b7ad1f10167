/*
 * Base class for an effect. Each instance owns its own LayerSet, EffectConfig and EffectState and
 * gets its renderer from the subclass through createRenderer. Identity comes from the config, so
 * two effects are equal when they share a runtime class and a filterId.
 */
package unnamed;

import android.content.Context;

@SuppressWarnings("unused")
public abstract class FaceEffect {
    public FaceEffect() {
        this.layers = new LayerSet();
        this.config = new EffectConfig();
        this.state = new EffectState();
        // Java runs this virtual call before any subclass field initializer, so a createRenderer
        // implementation can rely on the three objects assigned above but not on its own fields.
        this.renderer = createRenderer();
    }

    protected abstract EffectRenderer createRenderer();

    /**
     * Only stores the device config; the context argument is not used here.
     */
    public void initialize(Context context, DeviceConfig deviceConfig) {
        getConfig().setDeviceConfig(deviceConfig);
    }

    public void setOutputTarget(RenderContext target) {
        getLayers().setOutputTarget(target);
    }

    /**
     * Releases the groups, then empties them, then drops the output target, so getOutputTarget
     * returns null until setOutputTarget is called again.
     */
    public void reset() {
        getLayers().releaseLayers();
        getLayers().clearLayers();
        getLayers().setOutputTarget(null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FaceEffect effect = (FaceEffect) o;

        return getConfig().equals(effect.getConfig());

    }

    @Override
    public int hashCode() {
        return getConfig().hashCode();
    }

    public EffectRenderer getRenderer() {
        return renderer;
    }

    public Context getContext() {
        return getConfig().getContext();
    }

    public String getPath() {
        return getConfig().getPath();
    }

    public String getModelPath() {
        return getConfig().getModelPath();
    }

    public boolean isLocal() {
        return getConfig().isLocal();
    }

    public LayerSet getLayers() {
        return layers;
    }

    public EffectConfig getConfig() {
        return config;
    }

    public EffectState getState() {
        return state;
    }

    public String getFilterId() {
        return config.getFilterId();
    }

    private final LayerSet layers;
    private final EffectConfig config;
    private final EffectState state;
    private final EffectRenderer renderer;
}

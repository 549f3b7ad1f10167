/*
 * Callback an effect invokes when its animation completes, passing its renderer.
 */
package unnamed;

public interface EffectListener {

    void onFinished(BaseRenderer renderer, RendererEffect effect);
}

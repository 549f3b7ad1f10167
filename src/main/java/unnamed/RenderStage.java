/*
 * Contract for a render stage that is set up from an Android Context, bound to shared render
 * state, then released.
 */
package unnamed;

import android.content.Context;

public interface RenderStage {

    void setup(Context context);
    void bindContext(RenderContext context);
    void bindState(RenderState state);

    void setEnabled(boolean enabled);
    boolean isReady();

    void release();
}

/*
 * Passes the result of a bitmap load to a Target. complete hands over a non-null bitmap and then
 * checks that the callback did not recycle it. error gives the target a drawable loaded from the
 * error resource id when that id is non-zero, and otherwise the stored error drawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class BitmapAction extends Action<Target> {

    BitmapAction(Picasso picasso, Target target, Request request, int memoryPolicy, int networkPolicy,
                 Drawable errorDrawable, String key, Object tag, int errorResId) {
        // The base constructor takes errorResId before errorDrawable, the reverse of this
        // constructor's order, so the arguments are swapped on the way through.
        super(picasso, target, request, memoryPolicy, networkPolicy, errorResId, errorDrawable, key, tag,
                false);
    }

    @Override
    void complete(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap == null) {
            throw new AssertionError(
                    String.format("Attempted to complete action with no result!\n%s", this));
        }

        // getTarget may return null, and then the result is dropped silently.
        Target target = getTarget();
        if (target != null) {
            target.onBitmapLoaded(bitmap, from);
            if (bitmap.isRecycled()) {
                throw new IllegalStateException("Target callback must not recycle bitmap!");
            }
        }
    }

    @Override
    void error() {
        Target target = getTarget();
        if (target != null) {
            if (errorResId != 0) {
                target.onBitmapFailed(picasso.context.getResources().getDrawable(errorResId));
            } else {
                target.onBitmapFailed(errorDrawable);
            }
        }
    }
}

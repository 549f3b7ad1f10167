/*
 * Contract for turning one bitmap into another, with key naming the transformation.
 */
package unnamed;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap source);
    String key();
}

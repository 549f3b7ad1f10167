package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Screen units and the image loader's display options for the effect lists.
 */
public class DisplayUtils {

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static DisplayImageOptions getImageOptions(Context context) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    public static DisplayImageOptions getDisplayOptions(Context context) {
        return getImageOptions(context);
    }
}

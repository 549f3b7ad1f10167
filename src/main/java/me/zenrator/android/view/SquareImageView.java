/*
 * ImageView whose height is always measured from its width.
 */
package me.zenrator.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view as high as it is wide, like the camera view it shows a capture of.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring against the width spec twice makes the height follow the width, so an exact
        // 720 px width gives 720 px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

/*
 * VideoView whose height is always measured from its width.
 */
package me.zenrator.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view as high as it is wide, like the camera view it plays a recording of.
 */
public class SquareVideoView extends VideoView {

    public SquareVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are measured against the same width constraint, so an exact 720 px width
        // gives a 720 by 720 view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

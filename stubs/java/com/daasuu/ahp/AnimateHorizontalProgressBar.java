/*
 * Stand-in for com.daasuu.ahp.AnimateHorizontalProgressBar (the library is not served): a plain
 * horizontal ProgressBar without the animation, with the members the app calls (setMax,
 * setProgress) inherited from ProgressBar.
 */
package com.daasuu.ahp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimateHorizontalProgressBar extends ProgressBar {

    public AnimateHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}

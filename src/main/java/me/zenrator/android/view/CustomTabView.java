/*
 * CheckedTextView subclass that adds only the two-argument constructor, the one layout inflation
 * calls.
 */
package me.zenrator.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A tab of the camera screen: a checkable label whose background follows the checked state.
 */
public class CustomTabView extends CheckedTextView {

    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

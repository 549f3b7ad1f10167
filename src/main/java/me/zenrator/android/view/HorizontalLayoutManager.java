/*
 * Horizontal, non-reversed LinearLayoutManager whose scrolling a caller can switch off and on
 * again with setScrollEnabled.
 */
package me.zenrator.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Horizontal list layout whose scrolling can be switched off, for example while recording.
 */
public class HorizontalLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public HorizontalLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // The superclass returns true for a horizontal layout, so the flag alone decides.
        return scrollEnabled && super.canScrollHorizontally();
    }
}

/*
 * Connects RecyclerView swipes to MyEffectsAdapter.remove, with dragging turned off.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swiping an installed effect to either side removes it.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final MyEffectsAdapter adapter;

    public SwipeCallback(MyEffectsAdapter adapter) {
        // Drag directions 0 disable moving; the swipe directions allow both left and right.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Uses the holder's current adapter position, so the removal follows earlier removals that
        // shifted the items.
        adapter.remove(viewHolder.getAdapterPosition());
    }
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

public class FenceGroup implements Fence {
    private List<Fence> fences = new ArrayList<>();

    public void addFence(Fence fence) {
        fences.add(fence);
    }

    /**
     * Waits on each fence in turn with one shared budget, and fails once a fence is not signalled
     * or the time spent exceeds what is left.
     */
    @Override
    public boolean await(long timeout) {
        for (Fence inner: fences) {
            long before = System.nanoTime() / 1000000;
            boolean signalled = inner.await(timeout);
            long after = System.nanoTime() / 1000000;

            if (!signalled || timeout < after - before) {
                return false;
            } else {
                // Example: with a 100 ms budget, if the first wait takes 30 ms, the next fence
                // gets 70.
                timeout = timeout - (after - before);
            }
        }

        return true;
    }

    @Override
    public void signal() {
        for (Fence inner: fences) {
            inner.signal();
        }

    }
}

/*
 * A one-shot latch: await blocks under the instance lock until signal has run or its millisecond
 * budget is spent, and the first signal sets the flag and wakes every waiter.
 */
package unnamed;

public class BlockingFence implements Fence {

    private boolean signaled;
    private String label;

    public BlockingFence(String label){
        signaled = false;
        this.label = label;
    }

    @Override
    public boolean await(long timeout) {
        try {
            synchronized (this) {
                while (!signaled) {
                    // A spent budget leaves the loop instead of calling wait(0), which in Java
                    // would block with no limit.
                    if (timeout == 0) {
                        break;
                    }
                    long before = System.nanoTime() / 1000000;
                    wait(timeout);
                    long after = System.nanoTime() / 1000000;

                    // Charges only the time actually slept, so an early wakeup waits just for the
                    // rest: 100 ms less a 30 ms wakeup leaves 70.
                    if (timeout >= after - before) {
                        timeout = timeout - (after - before);
                    } else {
                        timeout = 0;
                    }
                }
                return timeout != 0 || signaled;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("waiting for fence was externally interrupted");
        }
    }

    @Override
    public void signal() {
        synchronized (this) {
            if (!signaled) {
                signaled = true;
                notifyAll();
            }
        }
    }
}

/*
 * A signal and timed await, which both implementations measure in milliseconds.
 */
package unnamed;

public interface Fence {
    void signal();

    boolean await(long timeout);
}

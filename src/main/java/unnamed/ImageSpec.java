/*
 * Read-only view of an image: a numeric mode, a URI and whether it is active.
 */
package unnamed;

public interface ImageSpec {
    public abstract int getMode();
    public abstract String getUri();
    public abstract boolean isActive();
}

/*
 * Process-wide set of live objects, filled by resources such as RenderBuffer on creation and
 * emptied on delete.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class ObjectRegistry {

    private static ObjectRegistry instance;
    private Set<Object> objects = new HashSet<>();

    private ObjectRegistry() {
    }

    public static ObjectRegistry getInstance() {
        // Created lazily on first request; the set holds strong references, and registering twice
        // stores an object once.
        if (instance == null) {
            instance = new ObjectRegistry();
        }
        return instance;
    }

    public void register(Object obj) {
        objects.add(obj);
    }

    public void unregister(Object obj) {
        objects.remove(obj);
    }
}

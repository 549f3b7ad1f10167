/*
 * A MeshFactory that wraps asset access in a MeshLoader.StreamOpener and calls either the simple
 * or the full OBJ loader, passing on the device's VBO setting.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an OBJ mesh from the app's assets; simple meshes keep positions and faces only.
 */
public class AssetBufferFactory implements MeshFactory {
    private final String path;
    private final boolean simple;

    public AssetBufferFactory(String path, boolean simple) {
        this.path = path;
        this.simple = simple;
    }

    /**
     * Every stream the loader asks for comes through here, so a subclass that overrides it changes
     * where all the mesh files are read from.
     */
    protected InputStream open(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    @Override
    public MeshBuffers create(final Context context, DeviceConfig deviceConfig) {
        MeshLoader.StreamOpener opener = new MeshLoader.StreamOpener() {
            @Override
            public InputStream open(String name) throws IOException {
                return AssetBufferFactory.this.open(context, name);
            }
        };
        try {
            return simple ? MeshLoader.loadSimpleMesh(opener, path, deviceConfig.isUseVbo())
                    : MeshLoader.loadMesh(opener, path, deviceConfig.isUseVbo());
        } catch (IOException e) {
            // I/O failures come out as an unchecked exception that names the path.
            throw new RuntimeException("Error loading mesh " + path + ".");
        }
    }
}

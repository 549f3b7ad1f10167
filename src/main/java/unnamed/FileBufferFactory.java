package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an OBJ mesh from a file; simple meshes keep positions and faces only.
 */
public class FileBufferFactory implements MeshFactory {
    private final String path;
    private final boolean simple;

    public FileBufferFactory(String path, boolean simple) {
        this.path = path;
        this.simple = simple;
    }

    @Override
    public MeshBuffers create(Context context, DeviceConfig deviceConfig) {
        MeshLoader.StreamOpener opener = new MeshLoader.StreamOpener() {
            @Override
            public InputStream open(String fileName) throws IOException {
                return new FileInputStream(fileName);
            }
        };
        try {
            return simple ? MeshLoader.loadSimpleMesh(opener, path, deviceConfig.isUseVbo())
                    : MeshLoader.loadMesh(opener, path, deviceConfig.isUseVbo());
        } catch (IOException e) {
            throw new RuntimeException("Error loading mesh " + path + ".");
        }
    }
}

package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an OBJ mesh from a file; simple meshes keep positions and faces only.
 */
public class FileBufferFactory extends AssetBufferFactory {

    public FileBufferFactory(String path, boolean simple) {
        super(path, simple);
    }

    @Override
    protected InputStream open(Context context, String fileName) throws IOException {
        return new FileInputStream(fileName);
    }
}

package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the app: the data directory that holds downloaded effects, text reads from files and
 * assets, effect archive unpacking and media scanning of results.
 */
public class FileHelper {

    public static String getDataDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String readFileText(String path) throws IOException {
        return readText(new FileInputStream(path));
    }

    public static String readAssetText(Context context, String path) throws IOException {
        return readText(context.getAssets().open(path));
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks the archive into outputDir. An entry whose path leads outside outputDir (such as
     * "../x") is refused with an IOException.
     */
    public static void unzip(String zipPath, String outputDir) throws IOException {
        File root = new File(outputDir).getCanonicalFile();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Makes a saved photo or video visible to the gallery.
     */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}

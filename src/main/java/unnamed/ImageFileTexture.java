/*
 * Loads a mipmapped 2D texture from an image in the app's assets or on the file system, deferring
 * decode and upload until Texture first initializes it. initialize picks the source, hands a
 * TextureData to Texture.load, and then lets the base class build mipmaps. PKM files from assets
 * are uploaded as compressed data with mipmapping switched off, while every other image is decoded
 * through BitmapFactory.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileTexture extends Texture {

    private final Context context;
    private final boolean fromAssets;

    private final String path;

    public ImageFileTexture(TextureLocation location, String fileName) {
        super(false,true);
        this.context = location.getContext();
        this.fromAssets = location.isFromAssets();
        // The path is a plain concatenation, so the location's path must end with its own
        // separator: "textures/" plus "wood.png" gives "textures/wood.png".
        this.path = location.getPath() + fileName;
    }

    public ImageFileTexture(Context context, String texture2dPath, boolean useAssets) {
        super(false,true);
        this.context = context;
        this.path = texture2dPath;
        this.fromAssets = useAssets;
    }

    @Override
    public void initialize() {
        if (fromAssets) {
            loadFromAssets(context, path);
        } else {
            loadFromFile(path);
        }

        super.initialize();
    }

    @Override
    public void delete() {
    }

    private void loadFromAssets(Context context, String texture2dPath) {
        InputStream istr = null;
        AssetManager mngr = context.getAssets();
        try {
            istr = mngr.open(texture2dPath);
            if (texture2dPath.endsWith(".pkm")) {
                load(new PkmTextureData(istr));
                // Mipmapping is switched off after the compressed upload so that
                // super.initialize() skips glGenerateMipmap for this texture.
                setMipMapped(false);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Color channels are kept unmultiplied by alpha. This option exists only from
                    // KitKat on, and the result is reported through
                    // BitmapTextureData.isPremultiplied.
                    opts.inPremultiplied = false;
                }
                // Turning off scaling keeps the image at its stored pixel size instead of scaling
                // it for screen density.
                opts.inScaled = false;
                load(new BitmapTextureData(BitmapFactory.decodeStream(istr, null, opts)));
            }
        } catch (IOException ioe) {
            // A failure to open or read the asset surfaces as an unchecked exception naming the
            // path; a failure while closing the stream below is ignored.
            throw new RuntimeException("Error loading texture " + texture2dPath + ".");
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    private void loadFromFile(String path) {
        File file = new File(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            opts.inPremultiplied = false;
        }
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Try-with-resources closes the stream whether decoding succeeds or throws.
        try (FileInputStream in = new FileInputStream(file)) {
            load(new BitmapTextureData(BitmapFactory.decodeStream(in, null, opts)));
        } catch (IOException e) {
            throw new RuntimeException("Error loading texture " + path + ".");
        }
    }

    /**
     * Supplies the context, the path prefix and the assets-or-file choice for the first
     * constructor.
     */
    public interface TextureLocation {
        String getPath();
        boolean isFromAssets();
        Context getContext();
    }

}

package unnamed;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import me.zenrator.sdk.android.masques.model.Effect;
import me.zenrator.sdk.android.masques.model.Image;
import me.zenrator.sdk.android.masques.model.Offsets;
import me.zenrator.sdk.android.masques.model.Uv;

/**
 * Reads scene.json descriptions, joins effect file paths and holds the built-in face mesh tables.
 */
public class MasquesHelper {
    private static final String TAG = "MasquesHelper";

    /**
     * Texture coordinates of the 68 face landmarks on a face texture (x right, y down).
     */
    public static final double[] highNormalWeights = {
            .08, .34, .08, .46, .10, .58, .12, .69, .17, .80, .24, .90, .33, .98, .42, 1.04,
            .53, 1.06, .64, 1.04, .74, .97, .82, .89, .89, .79, .94, .68, .96, .56, .97, .44,
            .97, .32, .16, .25, .22, .20, .29, .19, .37, .20, .44, .23, .59, .23, .66, .20,
            .74, .18, .81, .19, .87, .24, .52, .32, .52, .40, .52, .47, .52, .55, .43, .60,
            .48, .62, .52, .63, .57, .62, .61, .60, .25, .33, .30, .30, .36, .30, .40, .34,
            .35, .35, .30, .35, .63, .33, .68, .30, .74, .29, .78, .32, .74, .34, .68, .34,
            .35, .75, .41, .72, .48, .71, .52, .72, .57, .71, .64, .72, .70, .74, .64, .81,
            .58, .84, .53, .84, .48, .84, .41, .81, .38, .75, .48, .75, .52, .75, .57, .74,
            .67, .74, .57, .78, .52, .78, .48, .78};

    /**
     * The face as a fan of triangles from the nose tip (landmark 30) to its outline: the jaw 0..16
     * and the brows 26..17.
     */
    private static final short[] faceIndices = new short[27 * 3];

    static {
        short[] outline = new short[27];
        for (int i = 0; i < 17; i++) outline[i] = (short) i;
        for (int i = 0; i < 10; i++) outline[17 + i] = (short) (26 - i);
        for (int i = 0; i < 27; i++) {
            faceIndices[i * 3] = 30;
            faceIndices[i * 3 + 1] = outline[i];
            faceIndices[i * 3 + 2] = outline[(i + 1) % 27];
        }
    }

    public static Effect loadEffectFromFile(String path) {
        try {
            return new ObjectMapper().readValue(FileHelper.readFileText(path), Effect.class);
        } catch (IOException e) {
            Log.e(TAG, "cannot load " + path + ": " + e.getMessage());
        }
        return null;
    }

    public static Effect loadEffectFromAssets(String path, Context context) {
        try {
            return new ObjectMapper().readValue(FileHelper.readAssetText(context, path), Effect.class);
        } catch (IOException e) {
            Log.e(TAG, "cannot load " + path + ": " + e.getMessage());
        }
        return null;
    }

    public static String resolveAssetDir(boolean fromAssets, String path) {
        return path;
    }

    /**
     * A name listed in the effect's images stands for that image's path; any other name is a path
     * itself. Both are relative to the effect folder.
     */
    public static String joinAssetPath(String name, String folder, Effect effect) {
        if (effect.getImages() != null) {
            for (Image image : effect.getImages()) {
                if (name.equals(image.getName())) return folder + image.getPath();
            }
        }
        return folder + name;
    }

    // No image name, no texture.
    public static Texture createImageTexture(Context context, String name, String folder, Effect effect, boolean fromAssets) {
        return name == null ? null : new ImageFileTexture(context, joinAssetPath(name, folder, effect), fromAssets);
    }

    /**
     * Every mesh level uses the landmark fan, whose indices exist in each vertex source.
     */
    public static short[] getIndices(MeshLevel level) {
        return faceIndices;
    }

    // The built-in texture coordinates, named after the mesh they were made for.
    public static double[] getWeights(String name) {
        return "high_normal".equals(name) ? highNormalWeights : null;
    }

    public static double[] getUvData(String name, Effect effect) {
        if (effect.getUvs() != null) {
            for (Uv uv : effect.getUvs()) {
                if (uv.getName() != null && uv.getName().equals(name)) return uv.getData();
            }
        }
        return null;
    }

    public static double[] getOffsetData(String name, Effect effect) {
        if (effect.getOffsets() != null) {
            for (Offsets offsets : effect.getOffsets()) {
                if (offsets.getName() != null && offsets.getName().equals(name)) return offsets.getData();
            }
        }
        return null;
    }
}

/*
 * Loads an effect description from JSON text, read either from a file path or from an app asset
 * through FileHelper, and maps it onto EditorEffectNode with Jackson. Both methods handle read and
 * parse failures the same way: they log the message and return null, so callers must check for
 * null.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import me.zenrator.sdk.android.masques.editormodel.parse.EditorEffectNode;

/**
 * Reads effect JSON from a file or an asset and maps it onto EditorEffectNode with Jackson.
 */
public class EditorEffectHelper
{
    private static String TAG = "EditorEffectHelper";

    public static EditorEffectNode loadEffect(String path)
    {
        try
        {
            String json = FileHelper.readFileText(path);

            ObjectMapper mapper = new ObjectMapper();

            // Jackson's parse and mapping errors are IOException subtypes, so malformed JSON also
            // lands in the catch below.
            EditorEffectNode result = mapper.readValue(json, EditorEffectNode.class);

            return result;
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage());
        }

        // Reached only after a caught failure.
        return null;
    }

    public static EditorEffectNode loadEffectFromAssets(String assetFile, Context context)
    {
        try
        {
            String json = FileHelper.readAssetText(context, assetFile);

            ObjectMapper mapper = new ObjectMapper();

            EditorEffectNode result = mapper.readValue(json, EditorEffectNode.class);

            return result;
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }
}

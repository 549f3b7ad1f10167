/*
 * Wraps one private SharedPreferences file in typed getters and setters. Each write is a one-key
 * edit committed with apply, so readers see it at once while the disk write happens in the
 * background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, shared by all screens.
 */
public class PrefsHelper {

    private final SharedPreferences preferences;

    /**
     * The framework keeps one SharedPreferences object per file, so the helpers share state.
     */
    public static PrefsHelper getInstance(Context context) {
        // Builds a new helper on every call; using the application context keeps an activity from
        // being held.
        return new PrefsHelper(context.getApplicationContext());
    }

    private PrefsHelper(Context context) {
        // packageName_preferences is the file name the framework's default shared preferences use,
        // so both see the same values.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

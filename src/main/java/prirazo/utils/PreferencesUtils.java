/*
 * Static boolean getters and setters over one private SharedPreferences file named by
 * PREFERENCE_NAME, looked up from the given context on each call.
 */
package prirazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferencesUtils {
    public static final String PREFERENCE_NAME = "heavy_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background; a getBoolean right after already sees the new
        // value.
        preferences(context).edit().putBoolean(key, value).apply();
    }
}

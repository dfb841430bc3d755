/*
 * Reads and writes the app's settings through typed static accessors over one private
 * SharedPreferences file, fetched from the given Context on each call. Each getter and setter pair
 * shares one key, and a getter returns its default for a key that has never been written. init
 * writes the size and mode defaults into the file when size is missing, and the getters return the
 * same defaults either way.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Every getter gives the default until
 * its setter has been called.
 */
public class Preferences {
    private static final String FILE = "settings";

    public static void init(Context context) {
        // Seeds the defaults once, so the settings file shows every value from the first start.
        SharedPreferences prefs = prefs(context);
        // Only the size key is checked, so a file that holds size but lacks mode is left as it is,
        // and getMode still answers 0.
        if (!prefs.contains("size")) {
            prefs.edit().putInt("size", 1000).putInt("mode", 0).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app. Android caches SharedPreferences per name, so
        // repeated calls here reuse one instance.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getPortalUrl(Context context) {
        return prefs(context).getString("portal_url", "");
    }

    public static void setPortalUrl(Context context, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after a setter sees the new value.
        prefs(context).edit().putString("portal_url", value).apply();
    }

    public static String getLogin(Context context) {
        return prefs(context).getString("login", "");
    }

    public static void setLogin(Context context, String value) {
        prefs(context).edit().putString("login", value).apply();
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("password", "");
    }

    public static void setPassword(Context context, String value) {
        prefs(context).edit().putString("password", value).apply();
    }

    public static String getActivationUrl(Context context) {
        // Unlike the other string settings, this one has a non-empty default.
        return prefs(context).getString("activation_url", "https://activation.example/");
    }

    public static void setActivationUrl(Context context, String value) {
        prefs(context).edit().putString("activation_url", value).apply();
    }

    public static int getSize(Context context) {
        // This matches the 1000 that init seeds, so reading before or after init gives the same
        // size.
        return prefs(context).getInt("size", 1000);
    }

    public static void setSize(Context context, int value) {
        prefs(context).edit().putInt("size", value).apply();
    }

    public static int getMode(Context context) {
        return prefs(context).getInt("mode", 0);
    }

    public static void setMode(Context context, int value) {
        prefs(context).edit().putInt("mode", value).apply();
    }

    public static boolean isPatternEnabled(Context context) {
        return prefs(context).getBoolean("pattern_enabled", false);
    }

    public static void setPatternEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("pattern_enabled", value).apply();
    }

    public static String getPattern(Context context) {
        return prefs(context).getString("pattern", "");
    }

    public static void setPattern(Context context, String value) {
        prefs(context).edit().putString("pattern", value).apply();
    }

    public static String getAudioLanguage(Context context) {
        // Null, not an empty string, means no audio language has been stored, so callers must
        // handle null.
        return prefs(context).getString("audio_language", null);
    }

    public static void setAudioLanguage(Context context, String value) {
        prefs(context).edit().putString("audio_language", value).apply();
    }

    public static String getSubtitleLanguage(Context context) {
        // Null here too means no subtitle language has been stored.
        return prefs(context).getString("subtitle_language", null);
    }

    public static void setSubtitleLanguage(Context context, String value) {
        prefs(context).edit().putString("subtitle_language", value).apply();
    }

    public static boolean isFixScreenSize(Context context) {
        return prefs(context).getBoolean("fix_screen_size", false);
    }

    public static void setFixScreenSize(Context context, boolean value) {
        prefs(context).edit().putBoolean("fix_screen_size", value).apply();
    }
}

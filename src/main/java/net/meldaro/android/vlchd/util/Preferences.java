package net.meldaro.android.vlchd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.meldaro.android.vlchd.R;

/**
 * The app's default shared preferences, keyed by the string resource of each key. Unset values
 * read as null, 0 and false.
 */
public class Preferences {

    private static Preferences instance;

    private final Context context;

    private Preferences(Context context) {
        this.context = context;
        // Fills in the defaults of both settings screens without touching values already set.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
        PreferenceManager.setDefaultValues(context, R.xml.sout_preferences, true);
    }

    /**
     * Applies the settings' defaults once per application.
     */
    public static synchronized Preferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new Preferences(appContext);
        }
        return instance;
    }

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, int keyId) {
        return get(context).getString(context.getString(keyId), null);
    }

    public static int getInteger(Context context, int keyId) {
        return get(context).getInt(context.getString(keyId), 0);
    }

    public static boolean getBoolean(Context context, int keyId) {
        return get(context).getBoolean(context.getString(keyId), false);
    }

    public static void putString(Context context, int keyId, String value) {
        get(context).edit().putString(context.getString(keyId), value).commit();
    }

    public static void putInteger(Context context, int keyId, int value) {
        get(context).edit().putInt(context.getString(keyId), value).commit();
    }
}

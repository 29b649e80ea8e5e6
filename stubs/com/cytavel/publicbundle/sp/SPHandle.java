// Stand-in for the company's SharedPreferences helper.
package com.cytavel.publicbundle.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHandle {
    private final SharedPreferences preferences;

    private SPHandle(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SPHandle getInstance(Context context, String name) {
        return new SPHandle(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static SPHandle get(Context context, String name) {
        return getInstance(context, name);
    }

    /** The app's default preferences. */
    public static SPHandle getDefault(Context context) {
        return getInstance(context, context.getPackageName() + "_preferences");
    }

    public static SPHandle getInstance(Context context) { return getDefault(context); }

    public String getString(String key, String defaultValue) { return preferences.getString(key, defaultValue); }

    public String getString(String key) { return preferences.getString(key, ""); }
    public void putString(String key, String value) { preferences.edit().putString(key, value).apply(); }
    public boolean getBoolean(String key) { return preferences.getBoolean(key, false); }
    public void putBoolean(String key, boolean value) { preferences.edit().putBoolean(key, value).apply(); }
    public boolean getBoolean(String key, boolean defaultValue) { return preferences.getBoolean(key, defaultValue); }
    public void putLong(String key, long value) { preferences.edit().putLong(key, value).apply(); }
    public void clear() { preferences.edit().clear().apply(); }
}

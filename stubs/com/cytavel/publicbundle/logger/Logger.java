// Stand-in for the company's logger: writes to android.util.Log.
package com.cytavel.publicbundle.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "HelloPet";

    public static void log(String message) { Log.i(TAG, String.valueOf(message)); }
    public static void log(String tag, String message) { Log.i(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message)); }
    public static void debug(String message) { Log.d(TAG, String.valueOf(message)); }
    public static void debug(String tag, String message) { Log.d(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message)); }
    public static void info(String tag, String message) { Log.i(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message)); }
    public static void warn(String tag, String message) { Log.w(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message)); }
    public static void error(String tag, String message) { Log.e(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message)); }
}

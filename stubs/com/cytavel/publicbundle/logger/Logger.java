// Stand-in for the company's logger: writes to android.util.Log while enabled.
package com.cytavel.publicbundle.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "HelloPet";
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) { enabled = on; }

    public static void log(String message) { write(Log.INFO, TAG, message); }
    public static void log(String tag, String message) { write(Log.INFO, tag, message); }
    public static void logMessage(String message) { write(Log.INFO, TAG, message); }
    public static void logWithTag(String tag, String message) { write(Log.INFO, tag, message); }
    public static void debug(String message) { write(Log.DEBUG, TAG, message); }
    public static void debug(String tag, String message) { write(Log.DEBUG, tag, message); }
    public static void info(String tag, String message) { write(Log.INFO, tag, message); }
    public static void warn(String tag, String message) { write(Log.WARN, tag, message); }
    public static void error(String tag, String message) { write(Log.ERROR, tag, message); }
    public static void b(String message) { write(Log.DEBUG, TAG, message); }
    public static void b(String tag, String message) { write(Log.DEBUG, tag, message); }
    public static void d(String message) { write(Log.DEBUG, TAG, message); }
    public static void e(String message) { write(Log.ERROR, TAG, message); }
    public static void e(String tag, String message) { write(Log.ERROR, tag, message); }

    private static void write(int priority, String tag, String message) {
        if (enabled) Log.println(priority, tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message));
    }
}

// Stand-in for the company's logger: writes to android.util.Log.
package com.cytavel.publicbundle.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "HelloPet";

    public static void log(String message) { Log.i(TAG, String.valueOf(message)); }
    public static void log(String tag, String message) { Log.i(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message)); }
}

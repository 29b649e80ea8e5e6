// Stand-in for the company's HiLogger: writes to android.util.Log.
package com.cytavel.android.component.logger.core;

import android.util.Log;

public class HiLogger {
    public static void log(String message) { Log.i("HiLogger", String.valueOf(message)); }
    public static void b(String message) { Log.d("HiLogger", String.valueOf(message)); }
    public static void e(String message) { Log.e("HiLogger", String.valueOf(message)); }
    public static void e(String tag, String message) { Log.e(tag, String.valueOf(message)); }
}

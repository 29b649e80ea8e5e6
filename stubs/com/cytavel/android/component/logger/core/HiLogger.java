// Stand-in for the company's HiLogger: writes to android.util.Log.
package com.cytavel.android.component.logger.core;

import android.util.Log;

public class HiLogger {
    public static void log(String message) { Log.i("HiLogger", String.valueOf(message)); }
}

/*
 * Routes log lines to a shared Logger under one fixed tag, filtered by a level threshold.
 */
package com.hello.petplayer;

import android.util.Log;

import com.cytavel.publicbundle.logger.Logger;

public class LogUtils {
    private static final String TAG = "街猫视频";
    private static final int LEVEL_ERROR = 5;
    private static final int LEVEL_WARN = 4;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_DEBUG = 2;
    /**
     * A message is written when logLevel is at or below that message's level. At the default of 2
     * (debug), all four methods log; raising it to 4 would keep only warn (4) and error (5).
     */
    private static int logLevel = LEVEL_DEBUG;

    public static String stackTraceOf(Throwable exception) {
        return Log.getStackTraceString(exception);
    }

    public static void logError(String info) {
        if (logLevel <= LEVEL_ERROR) {
            Logger.error(TAG, info);
        }
    }

    public static void logDebug(String info) {
        if (logLevel <= LEVEL_DEBUG) {
            Logger.debug(TAG, info);
        }
    }

    public static void logInfo(String info) {
        if (logLevel <= LEVEL_INFO) {
            Logger.info(TAG, info);
        }
    }

    public static void logWarn(String info) {
        if (logLevel <= LEVEL_WARN) {
            Logger.warn(TAG, info);
        }
    }
}

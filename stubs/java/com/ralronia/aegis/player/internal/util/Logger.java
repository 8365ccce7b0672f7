// Stand-in for the DRM video player SDK's internal Logger (the SDK binary is not available):
// writes to the Android log.
package com.ralronia.aegis.player.internal.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}

// Stand-in for the company's device info collector: describes the device from android.os.Build
// and hands the text to the callback instead of uploading it.
package com.cytavel.deviceinfo;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtil {
    public static void a(Context context, Callback callback) {
        callback.onResult("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + "), package " + context.getPackageName());
    }

    public interface Callback {
        void onResult(String msg);
    }
}

// Stand-in for the company's core network utils: the device's connectivity, read from ConnectivityManager.
package com.cytavel.corebundle.utils;

import android.content.Context;

import com.cheyaoshi.cknetworking.utils.NetworkUtil;

public class NetUtils {
    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtil.isNetworkConnected(context);
    }
}

// Stand-in for the host's client id helper: the id the app's long connection logs in with, kept
// in SharedPreferences.
package com.cytavel.bundlelibrary.util;

import android.content.Context;

import com.cytavel.publicbundle.sp.SPHandle;

public class ClientIdUtils {
    /** The saved client id, "" when there is none yet. */
    public static String a(Context context) {
        return SPHandle.getInstance(context, "sp_client_id").getString("client_id");
    }

    public static void save(Context context, String clientId) {
        SPHandle.getInstance(context, "sp_client_id").putString("client_id", clientId);
    }
}

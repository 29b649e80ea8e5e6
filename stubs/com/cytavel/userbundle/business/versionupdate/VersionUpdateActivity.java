// Stand-in for the user bundle's version check: there is no update server here, so no newer
// version is ever found and no update screen opens.
package com.cytavel.userbundle.business.versionupdate;

import android.content.Context;

public class VersionUpdateActivity {
    /** Checks for a newer version of the app; auto is a check the user did not ask for. */
    public static void b(Context context, boolean auto) {
    }
}

// Stand-in for the host's permission helper: tells why the permissions are needed, then runs the
// retry when the user goes on.
package com.cytavel.bundlelibrary.permission

import android.app.Activity
import androidx.appcompat.app.AlertDialog

object PermissionRationaleHelper {
    @JvmStatic
    fun showRationale(activity: Activity, permissions: List<String>, retry: () -> Unit) {
        AlertDialog.Builder(activity).setTitle("需要权限")
            .setMessage("请在设置中允许以下权限：" + permissions.joinToString())
            .setPositiveButton("继续") { _, _ -> retry() }
            .setNegativeButton("取消", null)
            .show()
    }
}

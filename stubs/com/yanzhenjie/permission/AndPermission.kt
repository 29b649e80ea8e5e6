// Stand-in for AndPermission (not served): a runtime-permission request that answers from the
// permissions the app already holds (granted -> onGranted, else onDenied); it asks nobody.
package com.yanzhenjie.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object AndPermission {

    class Request(private val context: Context) {
        private var permissions: List<String> = emptyList()
        private var granted: ((List<String>) -> Unit)? = null
        private var denied: ((List<String>) -> Unit)? = null

        fun runtime(): Request = this

        fun permission(vararg permissions: String): Request = apply { this.permissions = permissions.toList() }

        fun onGranted(action: (List<String>) -> Unit): Request = apply { granted = action }

        fun onDenied(action: (List<String>) -> Unit): Request = apply { denied = action }

        fun start() {
            val missing = permissions.filterNot { has(context, it) }
            if (missing.isEmpty()) granted?.invoke(permissions) else denied?.invoke(missing)
        }
    }

    @JvmStatic
    fun with(context: Context): Request = Request(context)

    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean = permissions.all { has(context, it) }

    /** Denied without the app being allowed to ask again: here, any permission not held. */
    @JvmStatic
    fun hasAlwaysDeniedPermission(context: Context, vararg permissions: String): Boolean = !hasPermissions(context, *permissions)

    private fun has(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

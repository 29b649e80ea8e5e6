package com.cytavel.atlas.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * 必要权限代理: waits for the user's answer to the app's necessary permission, the privacy
 * consent the launcher asks for, and hands it to the callback once. It stops waiting when the
 * answer comes or when the screen it was made for is destroyed.
 */
class DriverAppNecessaryPermissionDelegate(
    context: Context,
    private val callback: PermissionCallback
) : BroadcastReceiver() {

    interface PermissionCallback {
        /**
         * 授予
         */
        fun onGranted()

        /**
         * 拒绝
         */
        fun onDenied()
    }

    private val broadcasts = LocalBroadcastManager.getInstance(context)

    init {
        broadcasts.registerReceiver(this, IntentFilter(answerAction))
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                broadcasts.unregisterReceiver(this@DriverAppNecessaryPermissionDelegate)
            }
        })
    }

    override fun onReceive(context: Context, intent: Intent) {
        broadcasts.unregisterReceiver(this)
        if (intent.getBooleanExtra(grantedExtra, false)) callback.onGranted() else callback.onDenied()
    }

    companion object {
        private const val answerAction = "com.cytavel.atlas.necessaryPermission.answer"
        private const val grantedExtra = "granted"

        /**
         * Tells the waiting delegate the user's answer.
         */
        @JvmStatic
        fun answer(context: Context, granted: Boolean) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(answerAction).putExtra(grantedExtra, granted))
        }
    }
}

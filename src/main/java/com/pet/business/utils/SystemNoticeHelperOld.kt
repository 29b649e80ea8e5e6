package com.pet.business.utils

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.cytavel.bundlelibrary.ubt.UbtUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 系统通知: the app's system notifications.
 */
object SystemNoticeHelperOld {

    /**
     * Reports, in scope, whether system notifications are allowed ("1") or not ("0").
     */
    @JvmStatic
    fun reportNotificationPermission(context: Context, scope: CoroutineScope) {
        scope.launch {
            val hashMap = HashMap<String, String>()
            hashMap["authority"] = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "1" else "0"
            UbtUtil.addPlatformCustomEvent("Notification.permissions", hashMap)
        }
    }

    /**
     * The user opened the app: the notifications it showed before are cleared.
     */
    @JvmStatic
    fun cancelAllNotifications(context: Context) {
        NotificationManagerCompat.from(context).cancelAll()
    }
}

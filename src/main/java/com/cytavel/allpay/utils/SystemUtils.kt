package com.cytavel.allpay.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Facts about the device the pay flows depend on.
 */
object SystemUtils {
    /**
     * True when an installed app (Alipay) opens alipays:// links.
     */
    fun isAliPayEnv(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        return intent.resolveActivity(context.packageManager) != null
    }
}

package com.cytavel.allpay.agentpay.paywxminiprogram

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Hands the extMsg a WeChat pay mini-program returned to the pay flow waiting for it, as a local
 * broadcast.
 */
object MiniProgramResultHandler {
    const val ACTION_MINI_PROGRAM_RESULT = "com.cytavel.pay.wx.miniprogram.result"
    const val KEY_EXT_MSG = "extMsg"

    fun handleResult(context: Context, extMsg: String?) {
        val intent = Intent(ACTION_MINI_PROGRAM_RESULT).putExtra(KEY_EXT_MSG, extMsg)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}

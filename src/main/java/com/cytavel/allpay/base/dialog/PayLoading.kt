package com.cytavel.allpay.base.dialog

import android.app.Activity
import android.app.ProgressDialog

/**
 * The progress dialog a pay flow shows over its activity while it waits for a result.
 */
@Suppress("DEPRECATION")
class PayLoading(private val activity: Activity) {

    private var dialog: ProgressDialog? = null

    fun showLoading(message: String?, cancelable: Boolean = true) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val loading = dialog ?: ProgressDialog(activity).also { dialog = it }
        loading.setMessage(message)
        loading.setCancelable(cancelable)
        loading.setCanceledOnTouchOutside(false)
        loading.show()
    }

    fun dismissLoading() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}

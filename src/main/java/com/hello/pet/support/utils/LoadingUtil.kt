package com.hello.pet.support.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import java.util.WeakHashMap

/**
 * A spinning progress dialog over an activity, one per activity. Back closes it; a touch outside
 * does not. Call on the main thread.
 */
object LoadingUtil {

    private val dialogs = WeakHashMap<Activity, Dialog>()

    /** Shows the activity's loading dialog, unless it is already showing or the activity is gone. */
    @JvmStatic
    fun showLoading(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val shown = dialogs[activity]
        if (shown != null && shown.isShowing) {
            return
        }
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(activity))
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogs[activity] = dialog
        dialog.show()
    }

    /** Closes the activity's loading dialog, if it has one. */
    @JvmStatic
    fun hideLoading(activity: Activity) {
        val dialog = dialogs.remove(activity) ?: return
        if (dialog.isShowing && !activity.isDestroyed) {
            dialog.dismiss()
        }
    }
}

/*
 * Fills the new-posts bar with the follow count, slides it in once the bar's queued work runs, and
 * three seconds later runs the hider on the fragment's lifecycle scope.
 */
package com.pet.circle.main

import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.hello.pet.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun PetCircleFragment.updateNewDynamicNotify() {
    val count = followRedCount
    // Counts above 99 are capped in the text, so 150 shows as 99+ while 42 shows as 42.
    if (count > 99) {
        rootView?.findViewById<TextView>(R.id.tv_new_dynamic_nofity)?.text =
            "99+条新猫友圈!"
    } else {
        rootView?.findViewById<TextView>(R.id.tv_new_dynamic_nofity)?.text =
            "${followRedCount}条新猫友圈!"
    }
    // Posting to the bar defers the slide until the view's queue runs it, after pending layout.
    rootView?.findViewById<LinearLayout>(R.id.ll_dynamic_notify)?.post {
        scheduleNotifyHide()
    }

}

private fun PetCircleFragment.scheduleNotifyHide() {
    val notifyView = rootView?.findViewById<LinearLayout>(R.id.ll_dynamic_notify)
    if (notifyView != null) {
        slideNotifyView(notifyView, true)
    }

    // Being on the lifecycle scope, the delayed hide is cancelled if the fragment's lifecycle ends
    // first.
    lifecycleScope.launch(Dispatchers.Main) {
        hideNewDynamicNotify()
    }
}

/** Slides the new-posts bar away after it has shown for three seconds. */
private suspend fun PetCircleFragment.hideNewDynamicNotify() {
    delay(3000)
    DynamicNotifyHider(this).execute()
}

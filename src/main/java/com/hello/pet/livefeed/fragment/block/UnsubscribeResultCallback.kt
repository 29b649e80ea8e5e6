/*
 * Handles the result of a subscribe toggle. It shows a message that matches the result, and after
 * a subscription it also closes the tip dialog and hides the subscribe button. In both cases it
 * refreshes the block data and notifies the page info service.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import android.widget.LinearLayout
import com.hello.pet.R
import com.hello.pet.livefeed.PetLiveTabServiceInstance

internal class UnsubscribeResultCallback (private val fragment: PetLiveBlockFragmentNew): Function1<Any?, Unit>{
    override fun invoke(it: Any?) {
        // 0 means the subscription was cancelled, anything else that it was added
        if (it == 0) {
            fragment.showMessage("取消订阅猫屋成功")
        } else {
            fragment.showMessage("订阅猫屋成功")
            fragment.subscribeTipDialog?.dismiss()
            fragment.view?.findViewById<LinearLayout>(R.id.tv_live_subscribe)?.visibility = View.GONE
        }
        fragment.refreshBlockData()
        PetLiveTabServiceInstance.pageInfoService.onPageInfoUpdate(0, hashMapOf("pageName" to "订阅", "isStayPosition" to "true"))
    }
}

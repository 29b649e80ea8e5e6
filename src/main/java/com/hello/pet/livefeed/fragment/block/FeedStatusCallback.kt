/*
 * Reacts to the result of a feed action. A failure is only logged. A success refreshes the block
 * data, and when the current cat house's userSubsCount is 0 it first calls fetchBlockInfo with the
 * cat house id and applies the subscribed state to the fragment.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hello.pet.R
import com.hello.pet.livefeed.PetLiveTabServiceInstance
import com.hello.pet.livefeed.widget.highlight.util.getDp
import com.cytavel.publicbundle.logger.Logger

internal class FeedStatusCallback(private val fragment: PetLiveBlockFragmentNew) : Function1<Boolean, Unit>{
    override fun invoke(success: Boolean) {
        Logger.log("fedd", "setFeedStatusCallback $success")
        // On a false result the fragment is left untouched.
        if (!success) {
            return
        }
        // Without any subscription yet, the cat house is subscribed before refreshing
        if ((fragment.fetchCurrentBlockData()?.catHouseDetail?.liteInfo?.userSubsCount == 0)) {
            // If the block data, catHouseDetail or liteInfo is null, the comparison with 0 is
            // false and only the plain refresh runs. A null catHouseId is sent as an empty string.
            fragment.blockDataService?.fetchBlockInfo(fragment.fetchCurrentBlockData()?.catHouseId.orEmpty()) {
                // Only a result of 1 sets subscribeFlag, closes the tip dialog and hides the
                // subscribe button.
                if (it == 1) {
                    fragment.showMessage("订阅猫屋成功")
                    fragment.fetchCurrentBlockData()?.subscribeFlag = true
                    fragment.subscribeTipDialog?.dismiss()
                    fragment.view?.findViewById<LinearLayout>(R.id.tv_live_subscribe)?.visibility = View.GONE
                    fragment.view?.findViewById<TextView>(R.id.tv_cat_house_name)?.setPadding(0, 0, getDp(12), 0)
                    PetLiveTabServiceInstance.pageInfoService.onPageInfoUpdate(0, hashMapOf("pageName" to "订阅", "isStayPosition" to "true"))
                }
                // The refresh runs whatever result fetchBlockInfo reports.
                fragment.refreshBlockData()
            }
        } else {
            fragment.refreshBlockData()
        }
    }

}

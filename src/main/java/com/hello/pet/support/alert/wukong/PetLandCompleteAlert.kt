/*
 * Uses PetLandAlertPreload in place of the default preload, passes no params, and fires its own
 * preload key, landingFeedComplete, as the action of its one button.
 */
package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload
import com.hello.pet.support.alert.PetLandAlertPreload

/**
 * Onboarding: the feed is done. "完成" sends "landing_feed_complate".
 */
class PetLandCompleteAlert(activity: Activity?) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetLandAlertPreload.landingFeedComplete, emptyMap())
    }

    /**
     * initLoader calls this from the init block, so it returns the singleton and reads no state of
     * this class.
     */
    override fun preload(): PetAlertPreload {
        return PetLandAlertPreload.getInstance()
    }

    override fun onCreatePlainView(activity: Activity): View? {
        return commonView(
            activity,
            activity.getString(R.string.pet_alert_land_complete_title),
            activity.getString(R.string.pet_alert_land_complete_message),
            "",
            activity.getString(R.string.pet_alert_land_complete_do),
            { fireAction(PetLandAlertPreload.landingFeedComplete) }
        )
    }
}

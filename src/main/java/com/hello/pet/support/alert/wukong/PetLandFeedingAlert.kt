/*
 * Builds the onboarding feeding alert: the constructor hands the loader the landingFeed key with
 * no parameters, preload() answers the land preload that owns that key, and the plain view's
 * single button fires the same key.
 */
package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload
import com.hello.pet.support.alert.PetLandAlertPreload

/**
 * Onboarding: invites a new user to feed the street cat. "投喂" sends "landing_feed".
 */
class PetLandFeedingAlert(activity: Activity?) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetLandAlertPreload.landingFeed, emptyMap())
    }

    /**
     * Overridden because landingFeed belongs to PetLandAlertPreload; alerts keyed from
     * PetAlertPreload do not override this.
     */
    override fun preload(): PetAlertPreload {
        return PetLandAlertPreload.getInstance()
    }

    override fun onCreatePlainView(activity: Activity): View? {
        return commonView(
            activity,
            activity.getString(R.string.pet_alert_land_feed_title),
            activity.getString(R.string.pet_alert_land_feed_message),
            "",
            activity.getString(R.string.pet_alert_feed_do),
            { fireAction(PetLandAlertPreload.landingFeed) }
        )
    }
}

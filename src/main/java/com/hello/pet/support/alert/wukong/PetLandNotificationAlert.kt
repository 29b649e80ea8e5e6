/*
 * Builds the onboarding notification alert, wired like the feeding alert: landingOpenNotification
 * goes to the loader with no parameters, preload() answers the land preload owning that key, and
 * the button opens settings, then fires the key.
 */
package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload
import com.hello.pet.support.alert.PetLandAlertPreload
import com.hello.pet.support.utils.PetNotificationUtils

/**
 * Onboarding: asks the user to turn notifications on. "去开启" opens the app's notification
 * settings and sends "landing_open_notification".
 */
class PetLandNotificationAlert(activity: Activity?) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetLandAlertPreload.landingOpenNotification, emptyMap())
    }

    override fun preload(): PetAlertPreload {
        return PetLandAlertPreload.getInstance()
    }

    override fun onCreatePlainView(activity: Activity): View? {
        return commonView(
            activity,
            activity.getString(R.string.pet_alert_land_notify_title),
            activity.getString(R.string.pet_alert_land_notify_message),
            "",
            activity.getString(R.string.pet_alert_land_notify_do),
            {
                // Uses the non-null activity the view is built for, not the constructor's nullable
                // one.
                PetNotificationUtils.openNotificationSettings(activity)
                fireAction(PetLandAlertPreload.landingOpenNotification)
            }
        )
    }
}

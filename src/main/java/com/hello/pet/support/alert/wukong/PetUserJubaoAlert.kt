package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R

/**
 * The pet circle's report (举报) alert. Its card holds the report content; the plain view tells the
 * user where reports go and closes on "知道了".
 */
class PetUserJubaoAlert(activity: Activity?, params: HashMap<String, Any?>) : AbstractWuKongAlert() {

    init {
        initLoader(activity, KEY, params)
    }

    override fun onCreatePlainView(activity: Activity): View? {
        return commonView(
            activity,
            activity.getString(R.string.pet_alert_jubao_title),
            activity.getString(R.string.pet_alert_jubao_message),
            "",
            activity.getString(R.string.pet_alert_known),
            { cancel() }
        )
    }

    companion object {
        /** The alert's key in the preload's config. */
        const val KEY = "user_jubao"
    }
}

package com.hello.pet.support.alert.wukong

import android.app.Activity
import android.view.View
import com.hello.pet.R
import com.hello.pet.support.alert.PetAlertPreload

/**
 * The settings page's feedback alert. Its card holds the feedback content; the plain view tells
 * the user where feedback goes and closes on "知道了".
 */
class PetUserFeedbackAlert(activity: Activity?, params: HashMap<String, Any?>) : AbstractWuKongAlert() {

    init {
        initLoader(activity, PetAlertPreload.userFeedback, params)
    }

    override fun onCreatePlainView(activity: Activity): View? {
        return commonView(
            activity,
            activity.getString(R.string.pet_alert_feedback_title),
            activity.getString(R.string.pet_alert_feedback_message),
            "",
            activity.getString(R.string.pet_alert_known),
            { cancel() }
        )
    }
}

package com.hello.pet.support.alert

/**
 * Receives what the user does in an alert. action names the step (for example "feed.do",
 * "landing_feed", or "wukong.dismiss" when the user closed the alert); data is the whole call the
 * alert made, with the action under "action" and any payload under its own keys (for example
 * "data"). Answers whether the action was handled.
 */
interface IPetAlertCallback {
    fun onAction(action: String, data: Map<String, Any>?): Boolean
}

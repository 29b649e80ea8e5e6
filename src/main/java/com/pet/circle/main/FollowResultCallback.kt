/*
 * Handles a follow request result. On success it passes type and a FollowAction to callBack, and
 * that action updates the adapter's follow flag when invoked. On failure it shows the message or a
 * default text. The extra argument is ignored.
 */
package com.pet.circle.main

internal class FollowResultCallback(
    private val callBack: (Int, () -> Unit) -> Unit,
    private val type: Int,
    private val fragment: PetCircleFragment,
    private val followUserId: String,
) : (Boolean, String?, Any?) -> Unit {

    override fun invoke(success: Boolean, message: String?, extra: Any?) {
        if (success) {
            callBack(type, FollowAction(fragment, followUserId, type))
        } else {
            fragment.showToast(message ?: "网络开小差，请稍后再试")
        }
    }
}

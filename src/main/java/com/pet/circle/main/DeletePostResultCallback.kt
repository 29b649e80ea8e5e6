/*
 * On a successful delete, removes the item at position and reports the remaining list to the
 * fragment's callBack if one is set. Otherwise shows the message or a default text.
 */
package com.pet.circle.main

internal class DeletePostResultCallback(
    private val fragment: PetCircleFragment,
    private val position: Int,
) : (Boolean, String?) -> Unit {

    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            fragment.adapter.removeItem(position)
            fragment.callBack?.onRecordsLoaded(fragment.adapter.getDataList())
        } else {
            fragment.showToast(message ?: "网络开小差，请稍后再试")
        }
    }
}

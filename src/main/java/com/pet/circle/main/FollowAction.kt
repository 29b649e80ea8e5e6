/*
 * Asks the adapter to update the follow flag for followUserId, passing true only when type is 1.
 */
package com.pet.circle.main

internal class FollowAction(
    private val fragment: PetCircleFragment,
    private val followUserId: String,
    private val type: Int,
) : () -> Unit {

    override fun invoke() {
        fragment.adapter.updateFollowFlag(followUserId, type == 1)
    }
}

/*
 * Handles the server's answer to unliking a post: on success it tracks an unlike with an empty
 * liker id and rewrites the post at the stored adapter position, and on failure it shows the error
 * or a default message.
 */
package com.pet.circle.main

import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.entity.PetCircleFeedStarEntity

internal class UnStarPostsCallback(
    private val fragment: PetCircleFragment,
    private val postsId: String?,
    private val position: Int
) : (Boolean, String?, MutableList<PetCircleFeedStarEntity>?) -> Unit {

    override fun invoke(
        isSuccess: Boolean,
        errorMessage: String?,
        data: MutableList<PetCircleFeedStarEntity>?
    ) {
        fragment.run {
            if (isSuccess) {
                // Unlike the like path, tracking here needs no returned data and always runs on
                // success.
                trackLikeClick("0", "", postsId.toString())
                // preferCount becomes the size of the returned list, so two remaining likers give
                // 2 and a null list gives 0.
                adapter.updateItem(position, unStarPostsUpdater(data))
            } else {
                showToast(errorMessage ?: "网络开小差，请稍后再试")
            }
        }
    }
}

/** Marks the post no longer liked by the current user, with the likers the server answered. */
internal fun PetCircleFragment.unStarPostsUpdater(data: MutableList<PetCircleFeedStarEntity>?): (PetCircleFeedListRecord) -> Unit = { record ->
    record.isPrefer = 0
    record.feedPreferList = data
    record.preferCount = data?.size ?: 0
}

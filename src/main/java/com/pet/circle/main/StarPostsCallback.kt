/*
 * Handles the server's answer to liking a post: on success it tracks a like with the first liker's
 * id and rewrites the post at the stored adapter position, and on failure it shows the error or a
 * default network message.
 */
package com.pet.circle.main

import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.entity.PetCircleFeedStarEntity

internal class StarPostsCallback(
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
                // An empty or null liker list skips tracking, but the record is still updated.
                if (!data.isNullOrEmpty()) {
                    val startEntity = data.first()
                    trackLikeClick("1", startEntity.id.toString(), postsId.toString())
                }
                // preferCount becomes the size of the returned list, so three likers give 3 and a
                // null list gives 0.
                adapter.updateItem(position, starPostsUpdater(data))
            } else {
                showToast(errorMessage ?: "网络开小差，请稍后再试")
            }
        }

    }
}

/** Marks the post liked by the current user, with the likers the server answered. */
internal fun PetCircleFragment.starPostsUpdater(data: MutableList<PetCircleFeedStarEntity>?): (PetCircleFeedListRecord) -> Unit = { record ->
    record.isPrefer = 1
    record.feedPreferList = data
    record.preferCount = data?.size ?: 0
}

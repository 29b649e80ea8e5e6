/*
 * Updates an adapter item after a comment is created. It puts the new comment first, keeps the
 * existing comments after it, then closes the input dialog and clears the fragment's reference to
 * it.
 */
package com.pet.circle.main

import com.pet.circle.main.entity.PetCircleFeedCommentEntity
import com.pet.circle.main.entity.PetCircleFeedListRecord

internal class CommentListUpdater(
    private val entity: PetCircleFeedCommentEntity,
    private val fragment: PetCircleFragment,
) : (PetCircleFeedListRecord) -> Unit {

    override fun invoke(record: PetCircleFeedListRecord) {
        // A fresh list is built, so a null feedCommentList becomes a one-item list.
        val commentEntities = ArrayList<PetCircleFeedCommentEntity>()
        commentEntities.add(entity)
        record.feedCommentList?.let { commentEntities.addAll(it) }
        record.feedCommentList = commentEntities
        fragment.inputFragment?.dismissAllowingStateLoss()
        fragment.inputFragment = null
    }
}

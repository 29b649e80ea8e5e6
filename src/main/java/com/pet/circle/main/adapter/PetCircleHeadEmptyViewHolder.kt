/*
 * Holder that binds nothing: bindItem is empty, so the row shows its inflated layout unchanged
 * whatever entity or payloads arrive.
 */
package com.pet.circle.main.adapter

import android.view.View
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedListRecord

class PetCircleHeadEmptyViewHolder(itemView: View) : PetCircleViewHolder(itemView) {

    override fun bindItem(
        position: Int,
        entity: PetCircleFeedListRecord,
        uiListener: PetCircleUIListener,
        payloads: List<Any>
    ) {

    }
}

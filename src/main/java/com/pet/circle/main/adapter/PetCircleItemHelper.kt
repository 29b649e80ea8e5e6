/*
 * Maps each row view type to a layout and to a holder class. The two functions must pair the same
 * types so that each holder gets the layout it expects.
 */
package com.pet.circle.main.adapter

import android.view.View
import com.hello.pet.R

object PetCircleItemHelper {
    fun getLayoutForType(viewType: Int): Int {
        return when (viewType) {
            PetCircleAdapter.TYPE_EMPTY -> R.layout.pet_circle_item_type_video
            PetCircleAdapter.TYPE_FOOTER -> R.layout.pet_circle_item_type_head_empty
            PetCircleAdapter.TYPE_HEAD -> R.layout.pet_circle_item_type_head
            PetCircleAdapter.TYPE_HEAD_EMPTY -> R.layout.pet_circle_item_follow_recommend
            else -> R.layout.pet_circle_item_type_image
        }
    }

    fun createViewHolder(viewType: Int, view: View): PetCircleViewHolder {
        // Unlisted types, including any new one, get the image layout and
        // PetCircleImageViewHolder.
        return when (viewType) {
            PetCircleAdapter.TYPE_EMPTY -> PetCircleVideoViewHolder(view)
            PetCircleAdapter.TYPE_HEAD -> PetCircleHeadViewHolder(view)
            PetCircleAdapter.TYPE_FOOTER -> PetCircleHeadEmptyViewHolder(view)
            PetCircleAdapter.TYPE_HEAD_EMPTY -> PetCircleRecommendViewHolder(view)
            else -> PetCircleImageViewHolder(view)
        }
    }
}

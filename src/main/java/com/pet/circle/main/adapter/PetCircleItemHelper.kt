package com.pet.circle.main.adapter

import android.view.View
import com.hello.pet.R

object PetCircleItemHelper {
    fun getLayoutForType(viewType: Int): Int {
        return when (viewType) {
            0 -> R.layout.pet_circle_item_type_video
            8 -> R.layout.pet_circle_item_type_head_empty
            3 -> R.layout.pet_circle_item_type_head
            4 -> R.layout.pet_circle_item_follow_recommend
            else -> R.layout.pet_circle_item_type_image
        }
    }

    fun createViewHolder(viewType: Int, view: View): PetCircleViewHolder {
        return when (viewType) {
            0 -> PetCircleVideoViewHolder(view)
            3 -> PetCircleHeadViewHolder(view)
            8 -> PetCircleHeadEmptyViewHolder(view)
            4 -> PetCircleRecommendViewHolder(view)
            else -> PetCircleImageViewHolder(view)
        }
    }
}

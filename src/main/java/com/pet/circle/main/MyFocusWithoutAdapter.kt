package com.pet.circle.main

import android.content.Context
import androidx.lifecycle.ViewModel
import com.pet.circle.main.adapter.PetCircleFollowRecommendAdapter
import com.pet.circle.main.entity.Record

/**
 * The full list of users recommended to a user who follows nobody yet (the follow feed's empty
 * page), each with its follow button; rows as in the feed's recommend row.
 */
class MyFocusWithoutAdapter(list: List<Record>, viewModel: ViewModel?, context: Context?) :
    PetCircleFollowRecommendAdapter(list, viewModel)

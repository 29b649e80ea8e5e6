package com.hello.pet.livefeed.fragment.tab

import androidx.fragment.app.Fragment
import com.hello.pet.livefeed.fragment.service.IPetTabService

/** The pet home's "推荐" top tab (index 1): the recommended blocks. */
class PetRecommendTabService : IPetTabService {
    override fun registerIndex(): Int = 1

    override fun registerTabName(): String = "推荐"

    override fun registerTabFragment(): Fragment = PetBlockListFragment.newInstance(1)
}

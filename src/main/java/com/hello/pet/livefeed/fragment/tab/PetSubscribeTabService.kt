package com.hello.pet.livefeed.fragment.tab

import androidx.fragment.app.Fragment
import com.hello.pet.livefeed.fragment.service.IPetTabService

/** The pet home's "订阅" top tab (index 0): the cat houses the user subscribed to. */
class PetSubscribeTabService : IPetTabService {
    override fun registerIndex(): Int = 0

    override fun registerTabName(): String = "订阅"

    override fun registerTabFragment(): Fragment = PetBlockListFragment.newInstance(0)
}

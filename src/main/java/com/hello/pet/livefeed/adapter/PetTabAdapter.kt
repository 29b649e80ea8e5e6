package com.hello.pet.livefeed.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.hello.pet.livefeed.fragment.service.IPetTabService

/**
 * Pages of the home feed's top tabs. The tab services are ordered by their registered index, so
 * page N shows the fragment of the service registered for index N, matching the tab titles.
 */
class PetTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val tabServices = ArrayList<IPetTabService>()

    fun setTabServices(services: List<IPetTabService>) {
        tabServices.clear()
        tabServices.addAll(services.sortedBy { it.registerIndex() })
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return tabServices.size
    }

    override fun createFragment(position: Int): Fragment {
        return tabServices[position].registerTabFragment()
    }
}

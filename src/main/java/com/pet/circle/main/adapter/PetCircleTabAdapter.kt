/*
 * Feeds ViewPager2 pages from the list given to setFragments and returns the stored instance for
 * each position.
 */
package com.pet.circle.main.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PetCircleTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private var fragments: List<Fragment> = ArrayList()

    /**
     * Swaps the list reference only; no change notification is sent from here.
     */
    fun setFragments(newFragments: List<Fragment>) {
        fragments = newFragments
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}

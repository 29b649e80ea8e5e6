package com.pet.circle.main.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.hello.pet.R
import com.pet.circle.main.PetCircleFragment
import com.pet.circle.main.adapter.PetCircleTabAdapter

/**
 * The "petCircle" bottom tab's page: two feeds, 推荐 (everyone's posts, type 5) and 关注 (the
 * followed users' posts, type 6), one page each, picked with the two titles or by swiping.
 */
class PetCircleTabFragment : BaseFragment() {

    private val fragments = listOf(
        PetCircleFragment().apply { setCircleType(5) },
        PetCircleFragment().apply { setCircleType(6) },
    )

    override fun getContentViewId(): Int = R.layout.pet_circle_tab_fragment

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        rootView ?: return
        val pager = rootView.findViewById<ViewPager2>(R.id.viewPager)
        pager.adapter = PetCircleTabAdapter(this).apply { setFragments(fragments) }
        val titles = listOf(rootView.findViewById<TextView>(R.id.tv_tab_recommend), rootView.findViewById<TextView>(R.id.tv_tab_follow))
        titles.forEachIndexed { index, title -> title.setOnClickListener { pager.currentItem = index } }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                titles.forEachIndexed { index, title -> title.isSelected = index == position }
            }
        })
    }

    /** The bottom tab was tapped again: the feed on show scrolls to its top, or refreshes there. */
    fun refreshCurrentFragment() {
        val pager = mRootView?.findViewById<ViewPager2>(R.id.viewPager) ?: return
        fragments[pager.currentItem].scrollToTopOrRefresh()
    }
}

/*
 * A process-wide hub that joins the pet home shell, its top tab pages and their feed blocks. Each
 * side adds listeners to plain lists held here. The pagers report through dispatching callbacks
 * that fan each event out to those lists. Listeners are called over a snapshot copy, so one can
 * remove itself during a call without breaking the loop. Lists allow duplicates: a listener added
 * twice is called twice, and one remove drops only one copy.
 */
package com.hello.pet.livefeed

import androidx.viewpager2.widget.ViewPager2
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.listener.OnMultiListener as OnMultiPurposeListener
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener as SimpleMultiPurposeListener

/**
 * Joins the pet home shell, its top tab pages and their feed blocks: each side registers its
 * listeners here, and the pagers report through the dispatching callbacks below.
 */
object PetLiveTabServiceInstance {

    /** Listeners of the top tab pager (0 subscribe, 1 recommend). */
    private val tabChangeListeners = ArrayList<ViewPager2.OnPageChangeCallback>()
    /**
     * Each of these lists is filled and emptied only by its own add and remove pair below.
     */
    private val recommendPageListeners = ArrayList<ViewPager2.OnPageChangeCallback>()
    private val subscribePageListeners = ArrayList<ViewPager2.OnPageChangeCallback>()
    private val singlePageListeners = ArrayList<ViewPager2.OnPageChangeCallback>()
    private val childPageListeners = ArrayList<ViewPager2.OnPageChangeCallback>()
    private val childScrollListeners = ArrayList<ViewPager2.OnPageChangeCallback>()
    private val blockPauseListeners = ArrayList<PetBlockPauseListener>()
    private val multiPurposeListeners = ArrayList<OnMultiPurposeListener>()
    private val tabServices = ArrayList<PetLiveTabService>()
    /**
     * Holds one listener per tab index; setting a new one replaces the old.
     */
    private val pageInfoListeners = HashMap<Int, (Map<String, String>) -> Unit>()
    /**
     * Only written by setTabLayoutVisible and cleared by release; nothing here reads it.
     */
    private val tabLayoutVisible = HashMap<Int, Boolean>()
    /**
     * Null until the top tab pager selects a page, and null again after release.
     */
    private var currentTab: Int? = null

    fun getCurrentTab(): Int? = currentTab

    /** The top tab pager reports here. */
    val tabPageCallback = dispatcher(tabChangeListeners) { currentTab = it }

    /** The recommend and subscribe block pagers, and a single-activity block pager, report here. */
    val recommendPageCallback = dispatcher(recommendPageListeners, childPageListeners, childScrollListeners)
    /**
     * Events go first to the subscribe listeners, then to the child page listeners, then to the
     * child scroll listeners; the recommend callback above uses the same order.
     */
    val subscribePageCallback = dispatcher(subscribePageListeners, childPageListeners, childScrollListeners)
    /**
     * Reaches only the single-page listeners, never the child lists.
     */
    val singlePageCallback = dispatcher(singlePageListeners)

    /** The feed pages' pull-to-refresh reports here. */
    val multiPurposeCallback: OnMultiPurposeListener = object : SimpleMultiPurposeListener() {
        // Only header movement is forwarded; every other refresh event stops here.
        override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
            multiPurposeListeners.toList().forEach { it.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight) }
        }
    }

    /** Lets a feed page hear onPageInfoUpdate for its tab index. */
    val pageInfoService = object : PageInfoService {
        override fun onPageInfoUpdate(tabIndex: Int, info: Map<String, String>) {
            // An update for a tab with no listener is dropped.
            pageInfoListeners[tabIndex]?.invoke(info)
        }
    }

    interface PageInfoService {
        fun onPageInfoUpdate(tabIndex: Int, info: Map<String, String>)
    }

    fun setPageInfoListener(tabIndex: Int, listener: ((Map<String, String>) -> Unit)?) {
        // Passing null removes that tab's listener.
        if (listener == null) pageInfoListeners.remove(tabIndex) else pageInfoListeners[tabIndex] = listener
    }

    /**
     * Lists are visited in the order given. onSelected runs before any listener, so
     * tabPageCallback has already updated currentTab when its listeners hear onPageSelected.
     */
    private fun dispatcher(vararg lists: List<ViewPager2.OnPageChangeCallback>, onSelected: (Int) -> Unit = {}) =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Each list is copied before iterating, so a listener that adds or removes itself
                // only changes the next event, not this one.
                lists.forEach { list -> list.toList().forEach { it.onPageScrolled(position, positionOffset, positionOffsetPixels) } }
            }

            override fun onPageSelected(position: Int) {
                onSelected(position)
                lists.forEach { list -> list.toList().forEach { it.onPageSelected(position) } }
            }

            override fun onPageScrollStateChanged(state: Int) {
                lists.forEach { list -> list.toList().forEach { it.onPageScrollStateChanged(state) } }
            }
        }

    fun addTabChangeListener(listener: ViewPager2.OnPageChangeCallback) { tabChangeListeners.add(listener) }
    fun removeTabChangeListener(listener: ViewPager2.OnPageChangeCallback) { tabChangeListeners.remove(listener) }
    fun recommendPageScrollListener(listener: ViewPager2.OnPageChangeCallback) { recommendPageListeners.add(listener) }
    /**
     * These removers accept null, which removes nothing.
     */
    fun removeRecommendPageScrollListener(listener: ViewPager2.OnPageChangeCallback?) { recommendPageListeners.remove(listener) }
    fun subscribePageScrollListener(listener: ViewPager2.OnPageChangeCallback) { subscribePageListeners.add(listener) }
    fun unsubscribePageScrollListener(listener: ViewPager2.OnPageChangeCallback?) { subscribePageListeners.remove(listener) }
    fun addPageScrollListener(listener: ViewPager2.OnPageChangeCallback) { singlePageListeners.add(listener) }
    fun removePageScrollListener(listener: ViewPager2.OnPageChangeCallback?) { singlePageListeners.remove(listener) }
    fun registerChildPageListener(listener: ViewPager2.OnPageChangeCallback) { childPageListeners.add(listener) }
    fun unregisterChildPageListener(listener: ViewPager2.OnPageChangeCallback) { childPageListeners.remove(listener) }
    fun registerChildScrollListener(listener: ViewPager2.OnPageChangeCallback) { childScrollListeners.add(listener) }
    fun unregisterChildScrollListener(listener: ViewPager2.OnPageChangeCallback) { childScrollListeners.remove(listener) }
    fun addBlockPauseListener(listener: PetBlockPauseListener) { blockPauseListeners.add(listener) }
    fun removeBlockPauseListener(listener: PetBlockPauseListener) { blockPauseListeners.remove(listener) }
    fun registerMultiPurposeListener(listener: OnMultiPurposeListener) { multiPurposeListeners.add(listener) }
    fun unregisterMultiPurposeListener(listener: OnMultiPurposeListener) { multiPurposeListeners.remove(listener) }
    fun registerTabService(service: PetLiveTabService) { tabServices.add(service) }
    fun unregisterTabService(service: PetLiveTabService) { tabServices.remove(service) }

    /**
     * Overwrites any earlier value for that index.
     */
    fun setTabLayoutVisible(tabIndex: Int, visible: Boolean) { tabLayoutVisible[tabIndex] = visible }

    /** A block page in its own activity came back: blocks of the tabs behind it pause. */
    fun notifyResumed() = blockPauseListeners.toList().forEach { it.onBlockPause() }

    /** A block's comment sheet or video sheet covers the feed: the top tab bar hides meanwhile. */
    fun onDialogShow() = tabServices.lastOrNull()?.hideTabLayout()
    /**
     * Acts only on the most recently registered tab service; with none registered, nothing
     * happens.
     */
    fun onDialogDismiss() = tabServices.lastOrNull()?.showTabLayout()
    /**
     * The video sheet hides and shows the bar exactly as a dialog does.
     */
    fun onVideoShow() = onDialogShow()
    fun onVideoDismiss() = onDialogDismiss()

    /** The shell is gone: forget what it and its pages registered. */
    fun release() {
        // Only the shell's state is cleared. The page, block, refresh and page info listeners stay
        // until their owners remove them.
        tabServices.clear()
        tabLayoutVisible.clear()
        currentTab = null
    }
}

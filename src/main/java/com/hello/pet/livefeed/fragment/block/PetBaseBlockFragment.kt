/*
 * Base fragment for one block in the live feed. It reads its settings from mData once, then
 * registers page, top-tab, bottom-tab and block-pause callbacks with shared registries, and
 * removes them in onDestroyView. Those callbacks record the current list, top-tab and bottom-tab
 * positions. isCurrentBlockPosition compares them with this block's own position and tabIndex to
 * decide whether it is the block on screen, and bottom-tab switches use that answer to call
 * onResume or onPause, which send page-in and page-out tracking events. Subclasses implement
 * refreshData and the empty hooks, and helpers add and toggle no-content, no-network and loading
 * overlays in mRootView.
 */
package com.hello.pet.livefeed.fragment.block

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hello.pet.R
import com.hello.pet.livefeed.PetBlockPauseListener
import com.hello.pet.livefeed.PetLiveTabServiceInstance
import com.hello.pet.livefeed.dataservice.BlockDataServiceFactory
import com.hello.pet.livefeed.dataservice.IBlockDataService
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.fragment.service.IPetBlockService
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.middleware.tablibrary.register.OnTabChangeListener
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger

/**
 * mData is read on the first initData call, in onCreate. If it is still null then, position,
 * tabIndex, isInSingleActivity and the data service stay null for the life of the instance.
 */
abstract class PetBaseBlockFragment : BaseFragment(), IPetBlockService {

    companion object {
        const val DATA_KEY = "data"
        const val TAB_INDEX_KEY = "tabIndex"
        const val POSITION_KEY = "position"
        const val IS_IN_SINGLE_ACTIVITY_KEY = "isInSingleActivity"
        const val KEY_AD_SOURCE = "key_ad_source"
        /**
         * The value under this key is cast to String and passed to
         * BlockDataServiceFactory.getService. Any other type throws.
         */
        const val BLOCK_DATA_KEY = "blockDataKey"
    }

    /**
     * This is read once from the shared tab service when the fragment is constructed. Afterwards
     * only tabChangeListener changes it.
     */
    protected var currentTabPosition: Int? = PetLiveTabServiceInstance.getCurrentTab()
    /**
     * It starts at 0, so until a page is selected, a block whose position is 0 counts as the shown
     * list item.
     */
    protected var currentBlockListPosition: Int? = 0
    /**
     * Outside the single-activity page, isCurrentBlockPosition returns false whenever this holds
     * anything but 0.
     */
    private var currentBottomTabPosition = 0

    var mData: Map<String, Any?>? = null

    // 数据服务
    internal var blockDataService: IBlockDataService? = null

    abstract fun refreshData(blockRoomData: BlockRoomData?)

    protected var blockRoomData: BlockRoomData? = null

    /**
     * Compared with currentBlockListPosition to tell whether this block is the selected page.
     */
    internal var position: Int? = null

    /**
     * A value of 1 selects the recommend page-scroll registration. Null or any other value selects
     * the subscribe one.
     */
    protected var tabIndex: Int? = null

    protected var isInSingleActivity: Boolean? = null

    protected var mAdSource: String? = null

    private var isDataInited = false

    /**
     * Both onCreate and onViewCreated call this. The flag makes the second call do nothing, so
     * each instance reads its arguments only once; a view created again after onDestroyView
     * registers the listeners that onDestroyView removed.
     */
    private fun initData() {
        if (isDataInited) {
            if (pageScrollListener == null) initMutilListeners()
            return
        }
        isDataInited = true
        //在onCreate中获取传递的数据
        if (mData?.get(BLOCK_DATA_KEY) != null) {
            blockDataService = BlockDataServiceFactory.getService(mData?.get(BLOCK_DATA_KEY) as String)
        }

        // The as Int? cast yields null when the key is missing, but throws if the key holds
        // another type. The same holds for the next two lines.
        this.position = mData?.get(POSITION_KEY) as Int?
        tabIndex = mData?.get(TAB_INDEX_KEY) as Int?
        isInSingleActivity = mData?.get(IS_IN_SINGLE_ACTIVITY_KEY) as Boolean?

        mAdSource = mData?.get(KEY_AD_SOURCE)?.toString()

        Logger.log("二级页面", isInSingleActivity.toString() + "---block中")
        Logger.log(
            "信息流",
            "获取到数据服务" + (blockDataService != null) + "---位置" + (position) + "--对应的key" + mData?.get(
                BLOCK_DATA_KEY
            )
        )
        initMutilListeners()
    }

    /**
     * The block data is read from mData on first use and cached once non-null. Its position is
     * overwritten on every call: a null position writes 0.
     */
    fun fetchCurrentBlockData(): BlockRoomData? {
        if(blockRoomData == null){
            blockRoomData = mData?.get(DATA_KEY) as BlockRoomData?
        }
        this.blockRoomData?.position = position ?: 0
        return blockRoomData
    }

    protected open fun onTopTabChangePageSelect(tabPosition: Int) {

    }

    protected var onBottomTabChangeListener: OnTabChangeListener? = null
    protected var pageScrollListener: ViewPager2.OnPageChangeCallback? = null
    /**
     * This hook, like the next two, is called from pageScrollListener after the ViewPager2 default
     * handling.
     */
    protected open fun onBlockPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    protected open fun onBlockPageSelected(position: Int) {

    }

    protected open fun onBlockPageScrollStateChanged(state: Int) {

    }

    protected var tabChangeListener: ViewPager2.OnPageChangeCallback? = null
    private var blockPauseListener: PetBlockPauseListener? = null
    /**
     * Each call builds new listener objects and overwrites the fields, then registers four
     * callbacks. onDestroyView must run before a second call, or the older objects stay
     * registered.
     */
    private fun initMutilListeners() {
        pageScrollListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                onBlockPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // This is stored before the hook runs, so an override that calls
                // isCurrentBlockPosition sees the newly selected page.
                currentBlockListPosition = position
                Logger.log("生命周期1", "选择的位置block list---" + currentBlockListPosition)
                onBlockPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                onBlockPageScrollStateChanged(state)
            }
        }
        // This branch must match the removal branch in onDestroyView, which tests the same flags;
        // if the two differ, the listener stays registered.
        if (isInSingleActivity == true) {
            PetLiveTabServiceInstance.addPageScrollListener(pageScrollListener!!)
        } else {
            // Together these conditions mean tabIndex != 1.
            if (tabIndex == null || tabIndex != 1) {
                Logger.log("生命周期1", "注入监听" + tabIndex + "--订阅")
                PetLiveTabServiceInstance.subscribePageScrollListener(pageScrollListener!!)
            } else {
                Logger.log("生命周期1", "注入监听" + tabIndex + "--推荐")
                PetLiveTabServiceInstance.recommendPageScrollListener(pageScrollListener!!)
            }
        }

        // Only page selection is handled here. It stores the top-tab index and forwards it to
        // onTopTabChangePageSelect.
        tabChangeListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentTabPosition = position
                onTopTabChangePageSelect(position)
            }
        }
        PetLiveTabServiceInstance.addTabChangeListener(tabChangeListener!!)

        // Only preTabPosition is used. A value of 0 records 0 and resumes this block if it is
        // current. Any other value pauses the block if it is current, then records 1, or 3 only
        // when logged in. For example, 2 pauses the block and leaves currentBottomTabPosition
        // unchanged.
        onBottomTabChangeListener =
            OnTabChangeListener { tabName, currentType, preTabPosition, preTabName ->
                when (preTabPosition) {
                    0 -> {
                        // The value is set before the check, because isCurrentBlockPosition needs
                        // 0 here to return true outside the single-activity page.
                        currentBottomTabPosition = preTabPosition
                        if (isCurrentBlockPosition()) {
                            onResume()
                        }
                    }
                    else -> {
                        // The check comes before currentBottomTabPosition changes, while it may
                        // still be 0, so the block that was visible really gets paused. Updating
                        // to 1 or 3 first would make this false.
                        if (isCurrentBlockPosition()) {
                            onPause()
                        }
                        if (preTabPosition == 1 || preTabPosition == 3) {
                            if (preTabPosition == 3) {
                                //未登录时不做记录
                                if (accountService != null && accountService!!.isLogin) {
                                    currentBottomTabPosition = preTabPosition
                                }
                            } else {
                                currentBottomTabPosition = preTabPosition
                            }
                        }
                    }
                }
            }
        RegisterManager.getInstance().registerTabChangeListener(onBottomTabChangeListener)


        // The pause only happens when isInSingleActivity is exactly false. When the flag is null
        // because it was missing from mData, nothing happens.
        blockPauseListener = object : PetBlockPauseListener{
            override fun onBlockPause(){
                Logger.logMessage("video--> setBlockPauseListener")
                if(isInSingleActivity == false){
                    onPause()
                }
            }
        }
        PetLiveTabServiceInstance.addBlockPauseListener(blockPauseListener!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (isInSingleActivity == true) {
            PetLiveTabServiceInstance.removePageScrollListener(pageScrollListener)
        } else {
            if (tabIndex == null || tabIndex != 1) {
                PetLiveTabServiceInstance.unsubscribePageScrollListener(pageScrollListener)
            } else {
                PetLiveTabServiceInstance.removeRecommendPageScrollListener(
                    pageScrollListener
                )
            }
        }
        // Setting this to null tells initData that the listeners are unregistered, so the next
        // onViewCreated registers them again.
        pageScrollListener = null

        RegisterManager.getInstance().unregisterTabChangeListener(onBottomTabChangeListener)
        PetLiveTabServiceInstance.removeTabChangeListener(tabChangeListener!!)

        if(blockPauseListener != null){
            PetLiveTabServiceInstance.removeBlockPauseListener(blockPauseListener!!)
        }
    }

    /**
     * On the single-activity page only the list position matters. Otherwise three things must
     * hold: the top tab matches (or either side is null), the list position matches, and the
     * bottom tab is 0. For example, tabIndex 1 with currentTabPosition 0 is false whatever the
     * list position.
     */
    protected open fun isCurrentBlockPosition(): Boolean {
        Logger.log("生命周期", "测试isCurrentBlockPosition---" + isInSingleActivity + "---" + currentBlockListPosition + "----" + position + "---"+ currentTabPosition +"---"+ tabIndex+"----"+ currentBottomTabPosition)
        return if(isInSingleActivity == true){ //二级页面
            if(currentBlockListPosition != position){
                false
            }else{
                true
            }
        }else{
            if(currentTabPosition == null || tabIndex == null || currentTabPosition == tabIndex){
                if(currentBlockListPosition == position){
                    if(currentBottomTabPosition != 0){
                        false
                    }else{
                        true
                    }
                }else{
                    return false
                }
            }else{
                return false
            }
        }
    }

    /**
     * The page event is tracked on every resume, whether or not isCurrentBlockPosition is true.
     * Only the single-activity page notifies the tab service.
     */
    override fun onResume() {
        super.onResume()
        Logger.log(
            "生命周期1",
            "生命周期-" + this + "--onResume--" + fetchCurrentBlockData()?.catHouseName + "---" +
                    "currentTabPosition:" + currentTabPosition + "-tabindex:" + tabIndex + "--block所处位置:" + position + "---当前显示的block位置:" + currentBlockListPosition + '-'
        )
        Logger.log(
            "生命周期1", "是否可见-" + fetchCurrentBlockData()?.catHouseName + "---" +
                    isCurrentBlockPosition()
        )
        // With no block data, blockId is sent as "" and blockType as the string "null", because
        // toString is called on a null type.
        PetUbt.trackPageHash(
            PetPageEvent("miaowa_homepage"),
            hashMapOf(
                "blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                "blockType" to (fetchCurrentBlockData()?.type.toString()),
            )
        )
        if(isInSingleActivity == true){
            PetLiveTabServiceInstance.notifyResumed()
        }
    }

    /**
     * This mirrors the page event in onResume with the same blockId and blockType values,
     * including the "" and "null" case.
     */
    override fun onPause() {
        super.onPause()
        PetUbt.trackPageOutHash(
            PetPageOutEvent("miaowa_homepage"),
            hashMapOf(
                "blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                "blockType" to (fetchCurrentBlockData()?.type.toString()),
            )
        )
    }

    /**
     * 获取账户服务
     */
    protected val accountService: IAccountService? by lazy {
        // The lookup happens on first access, and its result is reused after that.
        serviceFacade.getService(IAccountService::class.java)
    }

    private var noNetView: View? = null

    /**
     * The overlay is inflated and added on the first call only; later calls just make it visible.
     * The method does nothing while the fragment has no context.
     */
    protected fun showNoContentView() {
        if (context == null) {
            return
        }
        if (noContentView == null) {
            // Inflating with a null parent means the layout_* attributes on the layout's root are
            // not applied. The view gets the default params of mRootView.addView.
            noContentView = LayoutInflater.from(context!!)
                .inflate(R.layout.pet_live_no_content_layout, null, false)
            mRootView.addView(noContentView)
        } else {
            noContentView?.visibility = View.VISIBLE
        }
    }

    private var noContentView: View? = null

    protected fun hideNoContentView() {
        noContentView?.visibility = View.GONE
    }

    protected fun showNoNetView() {
        if (context == null) {
            return
        }
        if (noNetView == null) {
            noNetView = LayoutInflater.from(context!!)
                .inflate(R.layout.pet_live_no_net_layout, null, false)
            mRootView.addView(noNetView)
            // The search runs over all of mRootView, not just noNetView, so the first tv_retry in
            // the tree gets the listener. The listener is attached only when the view is first
            // inflated.
            val retryText = mRootView.findViewById<View>(R.id.tv_retry)
            retryText?.setOnClickListener {
                noNetRetry()
            }
        } else {
            noNetView?.visibility = View.VISIBLE
        }
    }

    /**
     * Subclasses override this to react to the retry tap. By default it does nothing.
     */
    protected open fun noNetRetry() {}

    /** Shows msg as a toast; an empty message shows nothing. */
    fun showMessage(msg: String?) {
        // A message is also dropped silently while the fragment has no context.
        if (!msg.isNullOrEmpty()) context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    protected fun hideNoNetView() {
        noNetView?.visibility = View.GONE
    }

    private var loadingView: View? = null

    protected fun showLoadingView() {
        // With no context, nothing is inflated and the else branch finds loadingView null, so no
        // loading view appears.
        if (loadingView == null && context != null) {
            loadingView = LayoutInflater.from(context!!)
                .inflate(R.layout.pet_live_loading_layout, null, false)

            val loadingImageView = loadingView?.findViewById<ImageView>(R.id.iv_loading)
            // The loading drawable plays as an animated GIF, and DiskCacheStrategy.SOURCE caches
            // its undecoded source data.
            Glide.with(context!!)
                .load(R.drawable.pet_live_loading_icon)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(loadingImageView)

            mRootView.addView(loadingView)
        } else {
            loadingView?.visibility = View.VISIBLE
        }
    }

    protected fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }

    /**
     * This is false before showNoNetView has first inflated the view, and also while it is hidden.
     */
    protected fun isVisibleNoNetView(): Boolean {
        return noNetView != null && noNetView?.visibility == View.VISIBLE
    }
}

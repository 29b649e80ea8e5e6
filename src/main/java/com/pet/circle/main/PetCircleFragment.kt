/*
 * Hosts a scrollable feed of pet posts whose loading, login gating and empty states depend on an
 * integer circleType that initView, initEvent and observeViewModel all read. Data flows one way:
 * user actions and lifecycle callbacks call refreshData, followRefreshData or the view model, and
 * results return through LiveData observers into the adapter and the SmartRefreshLayout.
 * Broadcast-style events registered in initEvent are kept in eventCollection and released in
 * onDestroy. The hidden flag, a pending-play flag and a static weak activity reference together
 * decide when the current video player pauses and resumes and where the report alert is shown.
 */
package com.pet.circle.main

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.hello.pet.R
import com.hello.pet.support.alert.wukong.PetUserJubaoAlert
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.hello.pet.support.utils.LoadingUtil
import com.hello.pet.support.utils.PetOssUtils
import com.hello.petplayer.manager.PetCircleExoPlayerCache
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.corebundle.utils.NetUtils
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.vehicle.ui.utils.dp
import com.pet.circle.main.adapter.PetCircleAdapter
import com.pet.circle.main.adapter.PetCircleVideoViewHolder
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.entity.PetCircleFeedListResp
import com.pet.circle.main.entity.Record
import com.pet.circle.main.fragment.PetCircleCommentFragment
import com.pet.circle.main.fragment.PetCircleInputFragment
import com.pet.circle.main.ubt.PetCircleHomeUbt
import com.pet.circle.main.utils.PetCircleEvent
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.onSingleClick
import com.pet.circle.main.vm.PetCircleViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PetCircleFragment : BaseFragment(),
    IAccountService.Observer, PetCircleUIListener {

    companion object {

        /**
         * Shared by every instance of this fragment, so it holds whichever activity was resumed
         * last; it is only written in onResume.
         */
        private var activityRef: WeakReference<Activity>? = null

        /**
         * Stores the two values under the keys "bizScreen" and "containerType" in the fragment
         * arguments; nothing in this class reads them back.
         */
        fun newInstance(bizScreen: String, containerType: Int = 0): PetCircleFragment {
            val bundle = Bundle()
            bundle.putString("bizScreen", bizScreen)
            bundle.putInt("containerType", containerType)
            val fragment = PetCircleFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun getActivityRef(): WeakReference<Activity>? {
            return activityRef
        }

        /**
         * Does nothing if no fragment has resumed yet, the activity was collected, or it is
         * already destroyed; otherwise shows the alert with an empty parameter map.
         */
        fun showReportAlert() {
            activityRef?.get()?.let { activity ->
                if (!activity.isDestroyed) {
                    PetUserJubaoAlert(activity, HashMap()).show()
                }
            }
        }
    }

    @JvmField
    val tag = "PetCircleFragment"

    internal var screenWidth = 0
    /**
     * Looked up lazily through the router; if it resolves to null, registerObserver and
     * unregisterObserver are both skipped through the safe calls.
     */
    private val accountService: IAccountService? by lazy {
        HelloRouter.getService(IAccountService::class.java)
    }
    /**
     * Scoped to this fragment, so each instance gets its own view model and its LiveData outlives
     * view recreation only as long as the fragment does.
     */
    internal val viewModel by lazy { ViewModelProvider(this)[PetCircleViewModel::class.java] }
    internal var adapter = PetCircleAdapter(this)
    private var eventCollection = PetCircleEvent.PetCircleEventCollection()
    internal var followRedCount = 0
    /**
     * Set in onVideoClick and consumed in onResume with compareAndSet, so one click leads to at
     * most one resume of the current player.
     */
    private val pendingPlayFlag = AtomicBoolean(false)
    private val scrollListener = PetCircleScrollListener()
    internal var callBack: PetCircleCallBack? = null
    internal var inputFragment: PetCircleInputFragment? = null

    /**
     * Starts as true and changes only in onHiddenChanged, so onResume never resumes the player
     * until the fragment has at least once been reported as shown.
     */
    private var isHidden = true
    /**
     * Must be set through setCircleType before initView runs, because the adapter, view model,
     * event listeners and observers are all configured from it once.
     */
    private var circleType = 5
    private var targetUserId = ""
    /**
     * Holds the text passed to adapter.setRecommendData; refreshFollowList overwrites it before
     * loading the recommend list.
     */
    private var highlightId = ""
    /**
     * Read and cleared only in refreshData for circleType 6, where a true value skips exactly one
     * follow refresh.
     */
    private var needRefreshData = false
    /**
     * Tracks the pending show-button job from the idle scroll state so a new drag can cancel it
     * before it runs.
     */
    private var refreshJob: Job? = null
    internal var layoutManager: LinearLayoutManager? = null
    private var noNetworkView: View? = null

    /**
     * Slides the view vertically by its own height over 250 ms; for a 120 px view, show animates
     * translationY from -120 to 0 and hide from 0 to -120. Visibility is only ever set to VISIBLE
     * here, so a hidden view stays VISIBLE but translated above its position.
     */
    internal fun slideNotifyView(view: View, show: Boolean) {
        val startY = if (show) -view.height.toFloat() else 0f
        val endY = if (show) 0f else -view.height.toFloat()
        val animator = ObjectAnimator.ofFloat(view, "translationY", startY, endY)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                animator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.duration = 250
        animator.start()
    }

    /**
     * Null means no slide has happened yet, so the first call always animates.
     */
    private var lastSlideState: Boolean? = null
    /**
     * Skips repeat calls with the same state, so repeated idle or drag events do not restart the
     * animation; for a 56 px wide button, hiding moves translationX from 0 to 56 and showing from
     * 56 to 0.
     */
    internal fun slidePublishButton(view: View, visible: Boolean) {
        if (visible == lastSlideState) {
            return
        }
        val startX = if (visible) view.width.toFloat() else 0f
        val endX = if (visible) 0f else view.width.toFloat()
        val animator = ObjectAnimator.ofFloat(view, "translationX", startX, endX).apply {
            duration = 250
        }
        animator.start()
        lastSlideState = visible
    }

    /**
     * Null arguments are sent as empty strings; nothing is tracked when the fragment has no
     * context or no trace manager exists for the page name.
     */
    internal fun trackLikeClick(likeornot: String?, likeId: String?, dynamicId: String?) {
        context?.let {
            val traceId = PetCircleUtils.getRecMomentPageName(it, circleType, targetUserId)
            PetRecTraceManager.getRecTraceManager(traceId)?.circleLikeTrackClick(likeornot.orEmpty(), likeId.orEmpty(), dynamicId.orEmpty())
        }
    }

    /**
     * Inflates the no-network layout only once and adds it to the root; later calls just make the
     * existing view visible again. The reload button restarts loading through refreshData(true).
     */
    private fun addNoNetworkView() {
        if (noNetworkView == null) {
            noNetworkView = LayoutInflater.from(context).inflate(R.layout.pet_circle_no_network, null, false)
            mRootView.addView(noNetworkView)
            mRootView.findViewById<View>(R.id.tv_reload)?.setOnClickListener {
                showLoading()
                refreshData(true)
            }
        } else {
            noNetworkView?.visibility = View.VISIBLE
        }
    }

    private fun hideNoNetwork() {
        noNetworkView?.visibility = View.GONE
    }

    /**
     * Has a side effect: it toggles the no-login views every call. Only an explicit false counts
     * as logged out, so a null from isLogin is treated as logged in.
     */
    private fun isLoggedIn(): Boolean {
        return if (PetCircleUIHelper.isLogin() == false) {
            setNoLoginState(true)
            false
        } else {
            setNoLoginState(false)
            true
        }
    }

    /**
     * Queries the unread count first, then either clears the recommend header or loads recommend
     * list type 0 with a message, and finally scrolls to the top and reloads the feed in every
     * case.
     */
    private fun refreshFollowList() {
        context?.let { ctx ->
            viewModel.queryUnreadNum { resp ->
                followRedCount = resp?.followRedNum ?: 0
                // The recommend header is cleared only when there are unread posts and the
                // default-follow flag is not set; otherwise a message is chosen and the recommend
                // list is requested.
                if (followRedCount > 0 && resp?.defaultFollowFlag != true) {
                    adapter.setRecommendData(null, "")
                } else {
                    if (followRedCount <= 0) {
                        highlightId = "关注的人的猫友圈都看完啦～"
                    }
                    // Checked after the count check, so when the flag is true and the count is
                    // zero this second message replaces the first.
                    if (resp?.defaultFollowFlag == true) {
                        highlightId = "关注的人还没有发猫友圈～"
                    }
                    context?.let { current ->
                        viewModel.loadRecommendList(0, PetCircleUtils.getMiaowaId(current).toString())
                    }
                }
                // Scrolls before the feed reload so the refreshed list starts at position 0.
                mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                viewModel.loadFeed(ctx, true, targetUserId)
            }
        }
    }

    /**
     * Calls finishRefresh only when switching to the no-login state, stopping any running refresh
     * spinner before refresh and load-more are disabled.
     */
    private fun setNoLoginState(noLogin: Boolean) {//顺便控制了RecyclerView的显示个隐藏
        if (noLogin) {
            mRootView?.findViewById<View>(R.id.include_no_login)?.visibility = View.VISIBLE
            mRootView?.findViewById<View>(R.id.include_no_follow_layout)?.visibility = View.GONE
            mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh()
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableRefresh(false)
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableLoadMore(false)
        } else {
            mRootView?.findViewById<View>(R.id.include_no_login)?.visibility = View.GONE
            mRootView?.findViewById<View>(R.id.include_no_follow_layout)?.visibility = View.GONE
            mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableRefresh(true)
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableLoadMore(true)
        }
    }

    private fun onEmptyUpdate(empty: Boolean) {
    }

    /**
     * With no network, the no-network view is shown, the flag is cleared and the refresh spinner
     * and loading dialog are closed on the main thread after 500 ms, and no request is made.
     */
    private fun refreshData(isLoadMore: Boolean) {
        if (!NetUtils.isNetworkAvailable(context)) {//没有网络了
            addNoNetworkView()
            lifecycleScope.launch(Dispatchers.IO) {
                delay(500)
                withContext(Dispatchers.Main) {
                    mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh()
                    hideLoading()
                }
            }
            setNeedRefreshData(false)
            return
        }
        hideNoNetwork()
        // When the flag is true, the trace manager keyed by the current page name is released
        // before the reload.
        if (isLoadMore) {
            context?.let {
                val traceId = PetCircleUtils.getRecMomentPageName(it, circleType, targetUserId)
                val recTraceManager = PetRecTraceManager.getRecTraceManager(traceId)
                recTraceManager?.release(traceId)
            }
        }

        // Nothing is loaded if the fragment is not attached to an activity.
        activity?.let {
            // For circleType 6 a set needRefreshData flag is consumed and this one refresh is
            // skipped; otherwise the follow flow runs. Other types reload the feed for
            // targetUserId.
            if (circleType == 6) {
                if (isNeedRefreshData()) {
                    setNeedRefreshData(false)
                    return@let
                } else {
                    followRefreshData()
                }
            } else {
                viewModel.loadFeed(it, userId = targetUserId)
            }
        }
    }

    fun isNeedRefreshData(): Boolean {
        return needRefreshData
    }

    fun setNeedRefreshData(needRefresh: Boolean) {
        needRefreshData = needRefresh
    }

    /**
     * Stops early when logged out, since isLoggedIn has already switched to the no-login views.
     * With at least one follower the follow list is refreshed; with zero or a null result,
     * recommend list type 1 is requested instead.
     */
    private fun followRefreshData() {
        if (!isLoggedIn()) {
            return
        }
        context?.let { ctx ->
            viewModel.queryRelationInfo(ctx) {
                if ((it?.followerNumber ?: 0) > 0) {
                    refreshFollowList()
                } else {
                    context?.let { current ->
                        viewModel.loadRecommendList(1, PetCircleUtils.getMiaowaId(current).toString())
                    }
                }
            }
        }
    }

    /**
     * Waits 1250 ms, then calls updateNewDynamicNotify on the main thread; the coroutine is tied
     * to the fragment lifecycle scope.
     */
    private fun showNewDynamicNotify() {
        lifecycleScope.launch(Dispatchers.IO) {
            delay(1250)
            withContext(Dispatchers.Main) {
                updateNewDynamicNotify()
            }
        }
    }

    /**
     * Returns without registering anything when the fragment has no activity. Each registration is
     * added to eventCollection, which onDestroy unregisters.
     */
    private fun initEvent() {
        activity ?: return
        eventCollection.run {
            add(
                PetCircleEvent.registerListener(activity!!, arrayOf(PetCircleEvent.commentDeletedAction)) { _, data ->
                    val commentId = data?.getString(PetCircleEvent.keyCommentId) ?: return@registerListener
                    onCommentReplied(commentId)
                }
            )
            add(
                PetCircleEvent.registerListener(activity!!, arrayOf(PetCircleEvent.postcardAction)) { _, _ ->
                    activity?.let { activity ->
                        viewModel.loadFeed(activity, userId = targetUserId)
                    }
                }
            )
            // Follow-status updates only reach the adapter for circleType 5; a missing userId
            // becomes an empty string and a missing flag becomes false.
            if (circleType == 5) {
                add(
                    PetCircleEvent.registerListener(activity!!, arrayOf(PetCircleEvent.refreshFollowStatusAction)) { _, data ->
                        adapter.updateFollowFlag(data?.getString("userId") ?: "", data?.getBoolean("followFlag") == true)
                    }
                )
            }

        }
        // When scrolling stops, a job shows the publish button; when dragging starts, any
        // unfinished job is cancelled and the button is hidden, so a quick drag after stopping
        // keeps it hidden.
        scrollListener.setExternalScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        refreshJob = lifecycleScope.launch(Dispatchers.IO) {
                            withContext(Dispatchers.Main) {
                                mRootView?.findViewById<ImageView>(R.id.imagePublish)?.let {
                                    slidePublishButton(it, true)
                                }
                            }
                        }
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        refreshJob?.let {
                            if (!it.isCompleted) {
                                it.cancel()
                            }
                        }
                        mRootView?.findViewById<ImageView>(R.id.imagePublish)?.let {
                            slidePublishButton(it, false)
                        }
                    }
                }
            }
        })
        // Opens the login flow from the no-login placeholder; the single-click helper is used
        // instead of a plain listener.
        mRootView?.findViewById<View>(R.id.include_no_login)?.let { noLoginView ->
            noLoginView.findViewById<TextView>(R.id.tv_login)?.onSingleClick {
                PetCircleUIHelper.startLogin(context)
            }
        }
    }

    /**
     * Observers are bound to the fragment lifecycle and added once from initView; the no-login
     * observer exists only for circleType 6.
     */
    private fun observeViewModel() {
        viewModel.getFeedData().observe(this, Observer {
            onFeedResult(it)
        })
        viewModel.getLoadMoreEnableData().observe(this, Observer {
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.setEnableLoadMore(it)
        })
        viewModel.getUnreadNumData().observe(this, Observer {
            onUnreadNumChanged(it)
        })
        viewModel.getRecommendData().observe(this, Observer {
            onFeedRefreshed(it)
        })
        viewModel.getLoadFinishData().observe(this, Observer {
            hideLoading()
        })
        if (circleType == 6) {
            viewModel.getNoLoginData().observe(this, Observer {
                onLoginStateChanged(it)
            })
        }
    }

    /**
     * Preloads each post picture at width 300 and each avatar thumbnail through Glide before the
     * adapter is updated, so images can come from cache when rows bind.
     */
    private fun onFeedResult(data: Pair<Int, PetCircleFeedListResp?>) {
        hideLoading()
        data.second?.records?.forEach {
            it.picture?.forEach { entity ->
                if (!TextUtils.isEmpty(entity.url)) {
                    Glide.with(activity)
                        .load(PetOssUtils.getResizedUrl(entity.url ?: "", 300, 0))
                        .preload()
                }
            }
            if (!TextUtils.isEmpty(it.avatar)) {
                Glide.with(activity)
                    .load(PetCircleUtils.getThumbnailUrl(it.avatar))
                    .preload()
            }
        }
        // 0：最新，1：上拉加载更多，2：刷新请求为最新
        when (data.first) {
            // Appends the page and ends the load-more animation as successful; a null record list
            // still ends the animation.
            1 -> {
                data.second?.records?.let {
                    adapter.appendData(it)
                }
                mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishLoadMore(true)
            }

            // Clears the video player cache before replacing the list, and clears the adapter when
            // records are null. The callback receives the records before the adapter changes.
            2, 0 -> {
                callBack?.onRecordsLoaded(data.second?.records)
                data.second?.records?.let {
                    PetCircleExoPlayerCache.clearCache()
                    adapter.setData(it)
                } ?: let {
                    adapter.clearData()
                }
                onEmptyUpdate(data.first == 2)
                // finishRefresh is given 1000 ms, and the scroll check is posted so it runs after
                // the RecyclerView has laid out the new data.
                mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh(1000)
                mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.post {
                    triggerScrollCheck()
                }
                // With unread posts, circleType 6 shows the new-post notice after a delay while
                // other types hide it; with zero unread nothing changes.
                if (followRedCount > 0) {
                    if (circleType == 6) {
                        showNewDynamicNotify()
                    } else {
                        mRootView?.findViewById<LinearLayout>(R.id.ll_dynamic_notify)?.visibility = View.GONE
                    }
                }
            }

        }
    }

    /**
     * Asks the scroll listener to start playback for the most visible video in the current layout.
     */
    private fun triggerScrollCheck() {
        mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            scrollListener.playMostVisibleVideo(recyclerView)
        }
    }

    /**
     * Always stops the refresh spinner and loading dialog first; a null or empty list returns
     * there without touching the header or the no-follow layout.
     */
    private fun onFeedRefreshed(records: List<Record>?) {
        mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh()
        mActivity?.let { LoadingUtil.hideLoading(it) }
        records?.let {
            if (it.isEmpty()) return
            // Recommend type 0 goes into the adapter header with highlightId; any other type hides
            // the feed and shows the list inside the no-follow layout.
            if (viewModel.getRecommendType() == 0) {
                adapter.setRecommendData(it, highlightId)
            } else {
                mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                mRootView?.findViewById<View>(R.id.include_no_follow_layout)?.visibility = View.VISIBLE
                showRecommendListV(it)
            }
        }
    }

    private fun onUnreadNumChanged(num: Int) {
        adapter.setHeadStatus(num)
    }

    private fun onLoginStateChanged(isLogin: Boolean?) {
        setNoLoginState(true)
    }

    /**
     * Creates a new adapter for each call, so the no-follow list is rebuilt rather than updated.
     */
    private fun showRecommendListV(list: List<Record>) {
        lifecycleScope.launch(Dispatchers.Main) {
            mRootView?.findViewById<View>(R.id.include_no_follow_layout)
                ?.findViewById<RecyclerView>(R.id.include_no_follow_recycleview)
                ?.adapter = MyFocusWithoutAdapter(list, viewModel, context)
        }
    }

    /**
     * Receives the raw record list of each refresh-type result, possibly null, before the adapter
     * is updated.
     */
    interface PetCircleCallBack {
        fun onRecordsLoaded(records: MutableList<PetCircleFeedListRecord>?)
    }

    override fun getContentViewId(): Int {
        return R.layout.pet_circle_fragment_layout
    }

    /**
     * Order matters: the adapter is configured before it is attached, targetUserId is resolved
     * before it is passed to the adapter, and events and observers are registered before
     * refreshData(false) so the first result is observed.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        if (rootView == null) return
        screenWidth = ScreenUtils.getScreenWidth(rootView.context)
        accountService?.registerObserver(this)
        rootView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )

        mActivity?.let { act ->
            val imageMaxWidth = ScreenUtils.getDisplayWidth(act) - (88 + 48).dp
            adapter.setImageMaxWidth(imageMaxWidth)
        }
        adapter.setViewModel(viewModel)
        adapter.setTabType(circleType)
        viewModel.setCircleType(circleType)
        rootView.findViewById<ImageView>(R.id.imagePublish).visibility = View.VISIBLE
        // For circleType 5 the user id comes from getMiaowaId and replaces any id set earlier; for
        // circleType 7 the publish button is hidden.
        when (circleType) {
            5 -> {
                getContext()?.let {
                    targetUserId = PetCircleUtils.getMiaowaId(it).toString()
                }
            }
            7 -> {
                rootView.findViewById<ImageView>(R.id.imagePublish).visibility = View.GONE
            }
        }

        adapter.setCurrentUserId(targetUserId)
        layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        (rootView.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rootView.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(scrollListener)
        rootView.findViewById<ImageView>(R.id.imagePublish).setOnClickListener { onPublishClick(it) }
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshView).setEnableLoadMore(true)
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshView).setRefreshHeader(ClassicsHeader(activity))
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshView).setRefreshFooter(ClassicsFooter(activity))
        // Pull-to-refresh goes through refreshData(true), while load-more goes straight to the
        // view model with the current targetUserId.
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            refreshData(true)
        }
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            activity?.let { activity ->
                viewModel.loadMore(activity, targetUserId)
            }
        }
        initEvent()
        observeViewModel()
        refreshData(false)
        // The unread count is refreshed on start only for circleType 5.
        if (circleType == 5) {
            viewModel.refreshUnreadNum()
        }
        // Pull-to-refresh is turned off for circleType 7 after the listeners are set, so only
        // load-more stays active.
        if (circleType == 7) {
            rootView.findViewById<SmartRefreshLayout>(R.id.refreshView).setEnableRefresh(false)
        }
    }

    fun setUnreadNum(num: Int) {
        adapter.setHeadStatus(num)
    }

    fun setCallBack(callBack: PetCircleCallBack) {
        this.callBack = callBack
    }

    fun setTargetUserId(userId: String) {
        targetUserId = userId
    }

    fun setCircleType(type: Int) {
        this.circleType = type
    }

    /**
     * Heights of zero or less are ignored; with no root view the call does nothing.
     */
    fun setListHeight(height: Int) {
        if (height > 0) {
            mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutParams?.height = height
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.layoutParams?.height = height
        }
    }

    fun autoRefresh() {
        mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.autoRefresh()
    }

    /**
     * Jumps to the top without animation and then refreshes as pull-to-refresh would.
     */
    fun scrollToTopAndRefresh() {
        mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
        refreshData(true)
    }

    /**
     * At the top this triggers the refresh animation; otherwise it scrolls up. When the first
     * visible item is past 5, say 40, the list first jumps to 5 so the smooth scroll only animates
     * across five items.
     */
    fun scrollToTopOrRefresh() {
        if (mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.canScrollVertically(-1) == false) {
            mRootView?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.autoRefresh()
        } else {
            if ((layoutManager?.findFirstVisibleItemPosition() ?: 0) > 5) {
                mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(5)
            }
            mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
        }
    }

    fun getCircleAdapter(): PetCircleAdapter {
        return adapter
    }

    /**
     * Clears the tab badge, opens the unread message page and posts 0 so the unread observer
     * resets the adapter header.
     */
    override fun onUnreadMessageClick(count: Int) {
        activity?.let { act ->
            PetCircleUIHelper.clearPetCircleTabBadge()
            PetCircleUIHelper.openUnreadMessages(act)
            viewModel.getUnreadNumData().postValue(0)
        }
    }

    /**
     * Null ids are passed on as empty strings, and the input is shown only after the login check
     * passes.
     */
    override fun showCommentInput(
        position: Int,
        childPosition: Int?,
        postsId: String?,
        postsUserId: String?,
        type: Int,
        replyUserId: String?,
        replyCommentId: String?,
        originCommentId: String?,
        replyUserName: String?
    ) {
        PetCircleUIHelper.checkLogin(activity, ShowCommentInputAction(
            replyUserName, type, this, postsUserId ?: "", postsId ?: "", replyUserId ?: "",
            replyCommentId ?: "", originCommentId ?: "", position, childPosition
        ))
    }

    /**
     * Marks that the next onResume should resume the current inline player after the full-screen
     * video returns.
     */
    override fun onVideoClick(position: Int, videoUrl: String) {
        val act = activity ?: return
        PetCircleUIHelper.playVideo(act, videoUrl)
        pendingPlayFlag.set(true)
    }

    /**
     * The page name is added only when a context exists; targetUserId is always added, even when
     * empty.
     */
    override fun showMoreCommentView(commentCount: Long, postsId: String) {
        PetCircleUIHelper.checkLogin(activity) {
            val params = mutableMapOf<String, Any>()
            context?.let {
                params["key_ad_source"] = PetCircleUtils.getRecMomentPageName(it, circleType, targetUserId)
            }
            params["target_user_id"] = targetUserId
            PetCircleCommentFragment.show(childFragmentManager, commentCount, postsId, params)
        }
    }

    /**
     * Shows a two-button confirmation dialog; only the delete button calls the view model, with a
     * null postsId sent as an empty string and the position handed to the result callback.
     */
    override fun deletePosts(postsId: String?, position: Int) {
        val act = activity ?: return
        HMUIDialogHelper.Builder02(act)
            .setTitle("")
            .setMessage("")
            .addButton(IDialogContentProvider.ButtonParams().apply {
                setText("取消")
                setType(1)
            })
            .addButton(IDialogContentProvider.ButtonParams().apply {
                setText("删除")
                setOnClickListener {
                    viewModel.deletePosts(postsId ?: "", DeletePostResultCallback(this@PetCircleFragment, position))
                }
            })
            .build()
            .show()
    }

    /**
     * Requires login; the callback is given the fragment, post id and position to update the row.
     */
    override fun starPosts(postsId: String?, postsUserId: String?, position: Int) {
        PetCircleUIHelper.checkLogin(activity) {
            viewModel.starPosts(postsId, postsUserId, StarPostsCallback(this, postsId, position))
        }
    }

    override fun unStarPosts(postsId: String?, postsUserId: String?, position: Int) {
        PetCircleUIHelper.checkLogin(activity) {
            viewModel.unStarPosts(postsId, postsUserId, UnStarPostsCallback(this, postsId, position))
        }
    }

    /**
     * Does nothing without an activity; after the login check the result callback gets the
     * caller's callback and the follow type.
     */
    override fun follow(
        userId: String,
        followUserId: String,
        type: Int,
        position: Int,
        callBack: (Int, () -> Unit) -> Unit
    ) {
        activity ?: return
        PetCircleUIHelper.checkLogin(activity) {
            viewModel.follow(userId, followUserId, type, FollowResultCallback(callBack, type, this, followUserId))
        }
    }

    /**
     * Also confirms first; after the delete call completes, the adapter removes the comment by
     * parentCommentId, so when it is null the adapter is left as is.
     */
    override fun deleteComment(postsId: String?, commentId: String?, parentCommentId: String?, position: Int) {
        val act = activity ?: return
        HMUIDialogHelper.Builder02(act)
            .setTitle("")
            .setMessage("")
            .addButton(IDialogContentProvider.ButtonParams().apply {
                setText("取消")
                setType(1)
            })
            .addButton(IDialogContentProvider.ButtonParams().apply {
                setText("删除")
                setOnClickListener {
                    viewModel.deleteComment(postsId, commentId, position, parentCommentId) { _ ->
                        parentCommentId?.let { id -> adapter.removeComment(id) }
                    }
                }
            })
            .build()
            .show()
    }

    fun getEventList() {

    }

    /**
     * Called from the comment-deleted event listener to drop the comment from the adapter.
     */
    private fun onCommentReplied(commentId: String) {
        adapter.removeComment(commentId)
    }

    /**
     * Releases every event listener from initEvent and stops account callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        eventCollection.unregisterAll()
        accountService?.unregisterObserver(this)
    }

    /**
     * Hiding pauses the current player and records page-out; showing records page-in and refreshes
     * the unread count. The isHidden value set here gates video resume in onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.log("circle--> onHiddenChanged circleType=$circleType")
        isHidden = hidden
        if (hidden) {
            if (circleType == 6) {
                PetUbt.trackPageOutHash(PetPageOutEvent("app_miaowa_frends_followpage_show"), HashMap())
            }
            PetCircleVideoViewHolder.getCurrentPlayer()?.pause()
            PetCircleHomeUbt.Page.infoListPageOut()
        } else {
            if (circleType == 6) {
                PetUbt.trackPage(PetPageEvent("app_miaowa_frends_followpage_show"))
            }
            PetCircleHomeUbt.Page.infoListPageIn()
            viewModel.refreshUnreadNum()
        }
    }

    /**
     * circleType 6 reruns the follow flow, which now passes the login check; other types reload
     * the feed and the unread count.
     */
    override fun onLoginSuccess() {
        activity?.let { activity ->
            if (circleType == 6) {
                followRefreshData()
            } else {
                viewModel.loadFeed(activity, userId = targetUserId)
                viewModel.refreshUnreadNum()
            }
        }
    }

    override fun onLoginFailure() {

    }

    override fun onLoginCancel() {

    }

    /**
     * Other types reload the feed with an empty user id; the unread count is reset to 0 even when
     * there is no activity.
     */
    override fun onLogout() {
        activity?.let { activity ->
            if (circleType == 6) {
                Logger.log("circle-> onLogout CIRCLE_TYPE_FOLLOW")
                followRefreshData()
            } else {
                viewModel.loadFeed(activity, userId = "")
            }
        }
        viewModel.getUnreadNumData().postValue(0)
    }

    /**
     * Pauses the current player and records page-out, as hiding does.
     */
    override fun onPause() {
        super.onPause()
        if (circleType == 6) {
            PetUbt.trackPageOutHash(PetPageOutEvent("app_miaowa_frends_followpage_show"), HashMap())
        }
        PetCircleVideoViewHolder.getCurrentPlayer()?.pause()
        PetCircleHomeUbt.Page.infoListPageOut()
    }

    /**
     * The static activity reference is updated before the hidden check, so the report alert uses
     * this activity even while the fragment is hidden.
     */
    override fun onResume() {
        super.onResume()
        if (circleType == 6) {
            PetUbt.trackPage(PetPageEvent("app_miaowa_frends_followpage_show"))
        }
        viewModel.refreshUnreadNum()
        Logger.log("circle--> onResume circleType=$circleType")
        activityRef = WeakReference(this.activity)
        if (isHidden) return
        // compareAndSet clears the flag as it reads it, so the player resumes only once after each
        // video click.
        if (pendingPlayFlag.compareAndSet(true, false)) {
            PetCircleVideoViewHolder.getCurrentPlayer()?.resume()
        }
    }

    /**
     * Sends click and expose events, then opens the publish page with the current page name under
     * the trace key.
     */
    private fun onPublishClick(view: View) {
        val act = activity ?: return
        PetCircleHomeUbt.Click.publishClick()
        PetCircleHomeUbt.Expose.publishExpose()

        val extraMap = mutableMapOf<String, Any>()
        val traceId = PetCircleUtils.getRecMomentPageName(act, circleType, targetUserId)
        extraMap[PetRecTraceManager.KEY_AD_SOURCE] = traceId
        PetCircleUIHelper.jumpPublishPostsPage(act, extraMap)
    }
}

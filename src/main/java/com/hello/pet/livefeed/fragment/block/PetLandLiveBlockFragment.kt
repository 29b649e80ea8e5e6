/*
 * Runs a landing live-room page inside a block pager: a bundled asset video plays in a PlayerView
 * under fixed room texts, a text banner and a row of avatars. About two seconds after setup, a
 * bouncing feeding guide is laid over the video. Tapping the guide sends logged-in users through a
 * chain of alerts: feeding, then complete, then either the notification alert (when notifications
 * are off) or a switch to the recommend tab; logged-out users go to the login route. A preference
 * flag written when the feeding alert opens makes later guide runs go straight to the notification
 * check. The fragment registers with PetConfigService when its view is created and unregisters in
 * onDestroyView.
 */
package com.hello.pet.livefeed.fragment.block

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.hello.pet.R
import com.hello.pet.livefeed.adapter.PetLiveChatAdapter
import com.hello.pet.livefeed.base.PetLoadingState
import com.hello.pet.livefeed.dataservice.model.BlockChatMessageItemData
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.fragment.block.live.PetLiveUbt
import com.hello.pet.livefeed.fragment.presenter.PetLandViewModel
import com.hello.pet.livefeed.widget.RecyclerviewAtViewPager2
import com.hello.pet.livefeed.widget.highlight.HighlightPro
import com.hello.pet.support.alert.IPetAlertCallback
import com.hello.pet.support.alert.wukong.PetLandCompleteAlert
import com.hello.pet.support.alert.wukong.PetLandFeedingAlert
import com.hello.pet.support.alert.wukong.PetLandNotificationAlert
import com.hello.pet.support.service.land.IPetLandService
import com.hello.pet.support.service.land.PetConfigService
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.hello.pet.support.utils.PetNotificationUtils
import com.hello.petplayer.IPlayer
import com.hello.petplayer.PlayerParams
import com.hello.petplayer.impl.PetExoPlayerImpl
import com.cytavel.adapter.compose.utils.DpUtils
import com.cytavel.ads.ext.clickWithTrigger
import com.cytavel.ads.utils.DpUtils as AdsDpUtils
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.pet.config.PetConfigInstance
import com.makeramen.roundedimageview.RoundedImageView
import com.superluo.textbannerlibrary.TextBannerView

class PetLandLiveBlockFragment : PetBaseBlockFragment(), IPetLandService {
    /**
     * The three alerts are kept in fields so each later step can dismiss the one before it;
     * notificationAlert also guards against building a second notification dialog.
     */
    private var feedingAlert: PetLandFeedingAlert? = null
    private var completeAlert: PetLandCompleteAlert? = null
    private var notificationAlert: PetLandNotificationAlert? = null
    private var isAutoScrollPending = false

    /**
     * Created in setupPlayer, which onViewCreated calls first; the alerts, the guide and
     * onDestroyView all use it, and any use before setupPlayer throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var player: IPlayer
    /**
     * Built on first access through a factory that passes requireContext(), so the first read must
     * happen while the fragment is attached; the provider scopes the instance to this fragment.
     */
    private val viewModel: PetLandViewModel
            by lazy {
                return@lazy ViewModelProvider(this, object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return PetLandViewModel(requireContext()) as T
                    }
                }).get(PetLandViewModel::class.java)
            }

    private var isRefreshing: Boolean = false
    private var isEnterAnimating: Boolean = false

    /**
     * When this holds 3, the next page scroll-state change fetches room details; the fetch
     * callback resets it to 0.
     */
    private var scrollState = 0
    private lateinit var chatAdapter: PetLiveChatAdapter
    private lateinit var loginObserver: IAccountService.Observer
    override fun getContentViewId(): Int {
        return R.layout.pet_land_live_fragment_layout
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {

    }

    /**
     * Every scroll-state change of the outer pager dismisses the scroll highlight, whatever the
     * new state is.
     */
    override fun onBlockPageScrollStateChanged(state: Int) {
        super.onBlockPageScrollStateChanged(state)
        scrollHighlight?.dismiss()

        if (scrollState == 3) {
            blockDataService?.apply {
                // Falls back to an empty id when there is no current block data or it has no
                // catHouseId.
                val roomId: String = fetchCurrentBlockData()?.catHouseId ?: ""
                fetchRoomDetail(roomId) {
                    Logger.debug("信息流", "关闭屯粮提示====$it")
                    guideHighlight?.dismiss()
                    // The reset happens only inside the callback, so each state change that
                    // arrives before the fetch completes starts another fetch.
                    scrollState = 0
                }
            }
        }
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            isPageScrolling = false
            // A pending auto-scroll is dropped once paging settles on a block other than this one.
            if (isAutoScrollPending && !isCurrentBlockPosition()) {
                isAutoScrollPending = false
            }
        }
    }

    private var isPageScrolling: Boolean = false
    private var isViewDestroyed: Boolean = false
    override fun isLandAvailable(): Boolean? {
        return true
    }

    override fun onBlockPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * The player is stopped before it is released, and the fragment is removed from
     * PetConfigService after the forbid broadcast; loginObserver was assigned in onViewCreated,
     * which this unregister depends on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        accountService?.unregisterObserver(loginObserver)
        feedIconAnimator?.cancel()
        player.stop()
        player.release()
        PetConfigService.broadcastLandForbidStatus(true)
        PetConfigService.removeLandService(this)
        isViewDestroyed = true
        Logger.debug("信息流", "生命周期-$this----onDestroyView--" + fetchCurrentBlockData()?.catHouseName)
    }

    /**
     * Restarts the banner that onStop paused and stamps the play start time used for tracking; if
     * the enter banner is already gone, its background is hidden too.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)?.startViewAnimator()
        ubtLiveInfo.startPlayTime = System.currentTimeMillis()
        isViewDestroyed = false
        if (view?.findViewById<LinearLayout>(R.id.ll_enter_live)?.getVisibility() == View.GONE) {
            view?.findViewById<View>(R.id.pet_enter_bg)?.visibility = View.GONE
        }

        Logger.debug("生命周期", "执行代码enterblock---" + fetchCurrentBlockData()?.catHouseName)

        // For a logged-in user, the mock-video flag in "sp_miaowa_shareinfo" opens the feeding
        // alert, and otherwise the app switches to the recommend tab; a logged-out user stays on
        // this page.
        if (accountService?.isLogin() == true) {
            Logger.debug("land街猫", "登录成功true")
            if (SPHandle.getInstance(context, "sp_miaowa_shareinfo").getBoolean("key_is_need_mock_video_land")) {
                Logger.debug("land街猫", "登录成功true---showFeedLoadingAlert")
                showFeedingAlert()
            } else {
                PetConfigService.recommendFragmentService?.switchToRecommend()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Pairs with startViewAnimator in onResume, so the banner only animates while the fragment
        // is visible.
        view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)?.stopViewAnimator()
    }

    override fun onTopTabChangePageSelect(tabPosition: Int) {
        super.onTopTabChangePageSelect(tabPosition)
    }

    /**
     * The player must exist before resetFeedViews and the click handlers, since the alerts they
     * open call into it; the `!!` throws if the layout lacks ll_fore_feed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPlayer()
        resetFeedViews()
        this.view?.findViewById<LinearLayout>(R.id.ll_fore_feed)!!.postDelayed({
            // Land-forbid is broadcast as false 500 ms after creation and as true again in
            // onDestroyView.
            PetConfigService.broadcastLandForbidStatus(false)
        }, 500)
        PetConfigService.addLandService(this)
        refreshData(fetchCurrentBlockData())
        // The fore-feed button and the guide image (below) act the same way: they track a click,
        // then open the feeding alert when logged in or the login route otherwise.
        this.view?.findViewById<LinearLayout>(R.id.ll_fore_feed)?.clickWithTrigger {
            PetUbt.trackClick(PetClickEvent("app_landing_touwei", "app_landing"))
            if (HelloRouter.getService(IAccountService::class.java)?.isLogin() == true) {
                showFeedingAlert()
            } else {
                HelloRouter.navigate(context, "/user/login")
            }
        }
        this.view?.findViewById<ImageView>(R.id.iv_land_guid)?.clickWithTrigger {
            PetUbt.trackClick(PetClickEvent("app_landing_pic", "app_landing"))
            if (HelloRouter.getService(IAccountService::class.java)?.isLogin() == true) {
                showFeedingAlert()
            } else {
                HelloRouter.navigate(context, "/user/login")
            }
        }
        this.view?.findViewById<LinearLayout>(R.id.ll_feed)?.clickWithTrigger { }
        setupChatList()
        // Assigned before registration so that the lateinit field is set when onDestroyView
        // unregisters it.
        loginObserver = object : IAccountService.Observer {}
        accountService?.registerObserver(loginObserver)
    }

    /**
     * Storing "pet_land_is_display_key" first means any later startFeedGuide skips the guide;
     * resetFeedViews then removes the overlay before the alert appears.
     */
    private fun showFeedingAlert() {
        SPHandle.getInstance(context, "pet_land_sp").putBoolean("pet_land_is_display_key", true)
        resetFeedViews()
        player.prepareAsync()
        feedingAlert = PetLandFeedingAlert(activity)
        feedingAlert!!.onAlertClickCallback(object : IPetAlertCallback {
            override fun onAction(action: String, data: Map<String, Any>?): Boolean {
                Logger.debug("land街猫", "loading alert ---" + action)
                // Only "landing_feed" moves on, to the complete alert; every action returns true.
                if (action == "landing_feed") {
                    PetUbt.trackPageOutHash(PetPageOutEvent("app_landingchuliang"), hashMapOf())
                    showCompleteAlert()
                }
                return true
            }
        })
        PetUbt.trackPage(PetPageEvent("app_landingchuliang"))
        feedingAlert!!.show()
    }
    /**
     * Dismisses the feeding alert that led here before building the next one.
     */
    private fun showCompleteAlert() {
        feedingAlert?.dismiss()
        Logger.debug("land街猫", "登录成功true----showLandFeedCompleteAlert")
        completeAlert = PetLandCompleteAlert(activity)
        completeAlert!!.onAlertClickCallback(object : IPetAlertCallback {
            override fun onAction(action: String, data: Map<String, Any>?): Boolean {
                Logger.debug("land街猫", "action loading feed alert¬----$action")
                // Both the complete button and a plain dismiss end this step the same way; only
                // the complete button also records a click.
                if (action == "landing_feed_complate" || action == "wukong.dismiss") {
                    completeAlert!!.dismiss()
                    if (action == "landing_feed_complate"){
                        PetUbt.trackClick(PetClickEvent("app_landingsuccess_wancheng", "app_landingsuccess"))
                    }

                    PetUbt.trackPageOutHash(PetPageOutEvent("app_landingsuccess"), hashMapOf())

                    // Users with notifications disabled get the notification dialog, and all
                    // others go straight to the recommend tab.
                    if (!PetNotificationUtils.isNotificationEnabled(context)) {
                        showNotificationDialog()
                    } else {
                        PetConfigService.recommendFragmentService?.switchToRecommend()
                    }
                }
                return true
            }
        })
        PetUbt.trackPage(PetPageEvent("app_landingsuccess"))
        completeAlert!!.show()
    }

    /**
     * Clears the avatar row first so that repeated calls do not stack views; an empty list returns
     * after that clear, and a null list gives a count of 0, so nothing is added.
     */
    private fun showHeadAvatars(catHouseHeads: List<String>?) {
        val context = context ?: return
        view?.findViewById<View>(R.id.land_in_subscribe_layout)?.let { subScribe ->
            subScribe.findViewById<LinearLayout>(R.id.ll_head_layout)?.let { layout ->
                layout.removeAllViews()
            }
        }
        if (catHouseHeads != null && catHouseHeads.isEmpty()) return
        // Avatars are 28 dp squares, and each one after the first is pulled 4 dp left so they
        // overlap; with three URLs, the second and third overlap their left neighbour by 4 dp.
        val headWidth = DpUtils.dpToPx(28f)
        val headSpace = DpUtils.dpToPx(4f)
        val roomCount = catHouseHeads?.size ?: 0
        // at most four avatars are shown
        if (roomCount > 0) for (index in 0 until roomCount) {
            // Returning here ends the whole method, so a list of six URLs adds avatars for indexes
            // 0 to 3 only.
            if (index > 3) return
            catHouseHeads?.get(index)?.let { roomCover ->
                RoundedImageView(context).apply {
                    LinearLayout.LayoutParams(headWidth, headWidth).apply {
                        if (index != 0) {
                            leftMargin = -headSpace
                        }
                        layoutParams = this
                    }
                    // The first avatar gets a thicker yellow border and the rest a thinner grey
                    // one.
                    if (index == 0) {
                        borderWidth = AdsDpUtils.dp2px(1.5f).toFloat()
                        borderColor = Color.parseColor("#FFFFE42C")
                    } else {
                        borderWidth = AdsDpUtils.dp2px(1f).toFloat()
                        borderColor = Color.parseColor("#FFCCCCCC")
                    }
                    cornerRadius = AdsDpUtils.dp2px(14f).toFloat()
                    // Lower indexes get higher elevation, so each avatar draws over the one to its
                    // right.
                    translationZ = -index.toFloat()
                    // An empty URL loads the default photo, which is also the placeholder and the
                    // error image.
                    val imageRequester = if (TextUtils.isEmpty(roomCover)) {
                        Glide.with(context)
                            .load(R.drawable.pet_live_default_photo)
                    } else {
                        Glide.with(context)
                            .load(roomCover)
                    }
                    imageRequester
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.pet_live_default_photo)
                        .error(R.drawable.pet_live_default_photo)
                        .into(this)
                }
            }?.let { avatarImg ->
                view?.findViewById<View>(R.id.land_in_subscribe_layout)?.let { subView ->
                    subView.findViewById<LinearLayout>(R.id.ll_head_layout)?.addView(avatarImg)
                }
            }
        }
    }
    /**
     * Because the field is never set back to null here, the dialog is built at most once per
     * fragment instance; later calls only dismiss the complete alert.
     */
    private fun showNotificationDialog() {
        completeAlert?.dismiss()
        if (notificationAlert != null) return
        notificationAlert = PetLandNotificationAlert(activity)
        notificationAlert?.onAlertClickCallback(object : IPetAlertCallback {
            override fun onAction(action: String, data: Map<String, Any>?): Boolean {
                Logger.debug("land街猫", "通知弹窗----$action")
                // Both the open-notification button and a dismiss close the dialog and switch to
                // the recommend tab.
                if (action == "landing_open_notification" || action == "wukong.dismiss") {
                    Logger.debug("land街猫", "点击我知道了")
                    PetUbt.trackPageOutHash(PetPageOutEvent("app_landingxiaoxi"), hashMapOf())
                    notificationAlert?.dismiss()
                    PetConfigService.recommendFragmentService?.switchToRecommend()
                }
                return true
            }
        })
        // Resumes the video that startFeedGuide paused.
        player.start()
        PetUbt.trackPage(PetPageEvent("app_landingxiaoxi"))
        notificationAlert?.show()
    }

    /**
     * Cancels the bounce, hides the guide image, mask and fore-feed button, and shows ll_feed
     * again; it tracks an "app_landing" page-out on every call, including the first from
     * onViewCreated.
     */
    private fun resetFeedViews() {
        feedIconAnimator?.cancel()
        view?.findViewById<ImageView>(R.id.iv_land_guid)?.visibility = View.GONE
        view?.findViewById<View>(R.id.pet_land_masker)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ll_fore_feed)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ll_feed)?.visibility = View.VISIBLE
        PetUbt.trackPageOutHash(PetPageOutEvent("app_landing"), hashMapOf())
    }

    private var feedIconAnimator: ObjectAnimator? = null
    private fun startFeedGuide() {

        // Once "pet_land_is_display_key" is stored (the feeding flow was shown), the guide is
        // skipped. Only the notification dialog may still appear, and only when notifications are
        // off.
        if (SPHandle.getInstance(context, "pet_land_sp").getBoolean("pet_land_is_display_key")) {
            if (!PetNotificationUtils.isNotificationEnabled(context)) {
                showNotificationDialog()
            }
            return
        }

        PetUbt.trackPage(PetPageEvent("app_landing"))

        // The video is paused while the guide is shown and resumes only when the notification
        // dialog opens.
        player.pause()

        view?.findViewById<ImageView>(R.id.iv_land_guid)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.pet_land_masker)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ll_fore_feed)?.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps ll_feed's space in the layout while the fore-feed
        // button is shown.
        view?.findViewById<LinearLayout>(R.id.ll_feed)?.visibility = View.INVISIBLE

        // The guide image moves from 0 to -20 dp over 500 ms; with reverse mode and infinite
        // repeats, it bounces up and back once per second until resetFeedViews or onDestroyView
        // cancels it.
        feedIconAnimator = ObjectAnimator.ofFloat(
                view?.findViewById<View>(R.id.iv_land_guid),
                "translationY",
                0f,
                AdsDpUtils.dip2px(-20f).toFloat()
        ).setDuration(500)

        feedIconAnimator?.repeatMode = ObjectAnimator.REVERSE
        feedIconAnimator?.repeatCount = ObjectAnimator.INFINITE

        // The bounce starts 500 ms after the overlay appears.
        view?.findViewById<LinearLayout>(R.id.ll_fore_feed)?.postDelayed({
            feedIconAnimator?.start()
        }, 500)

    }

    private fun setupChatList() {
        // The adapter is fed the message list and cat-house name from blockRoomData, and either
        // may be null.
        chatAdapter = PetLiveChatAdapter(activity, blockRoomData?.messageList)
        chatAdapter.setCatHouseName(blockRoomData?.catHouseName)
        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.setLayoutManager(
                LinearLayoutManager(
                        requireActivity(),
                        LinearLayoutManager.VERTICAL,
                        false
                )
        )
        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.apply {
            setAdapter(chatAdapter)
            getAdapter()?.notifyDataSetChanged()
        }

        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.setPositionInBlockList(position ?: 0)
        // Starts at the newest message, the last adapter item.
        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.scrollToPosition(chatAdapter.getItemCount() - 1)

        // 监听滚动到顶部加载更多
        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // 判断是否滚动到顶部
                            if (!view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)!!.canScrollVertically(-50)) {
                                // 预加载更多
                                loadMoreHistory()
                            }
                        }
                    }
                })
    }

    private fun loadMoreHistory() {
        // The result is posted to the UI thread before touching the adapter; if the fragment has
        // no activity it is dropped, and only SUCCESS results are added.
        blockDataService?.loadMoreChatMessages(fetchCurrentBlockData()) { state, data ->
            activity?.runOnUiThread {
                if (state == PetLoadingState.SUCCESS) {
                    chatAdapter.addHistoryMessages(data)
                }
            }
        }
    }

    /**
     * A FIFO of viewers waiting for the enter banner: the head is the one on screen, and
     * hideEnterLive removes it once the banner has left.
     */
    private val enterQueue = mutableListOf<BlockChatMessageItemData>()

    // slides in the banner for the first queued viewer who entered the live room
    private fun showNextEnterLive() {
        if (view?.findViewById<View>(R.id.ll_enter_live) != null) {
            if (view?.findViewById<View>(R.id.tv_enter_name) != null) {
                // Reads the head without a size check, so callers must only call this with a
                // non-empty queue.
                val enterData = enterQueue[0]
                val nickname = enterData.nickname
                val userId = enterData.userId
                val selfId = SPHandle.getInstance(context, "sp_miaowa_shareinfo")?.getString("key_miaowa_id") ?: ""
                // The user's own entry is skipped once the enter animation has been shown, and
                // this return does not go on to the next queued entry.
                if (PetConfigInstance.isEnterAnimShown() && userId == selfId) {
                    enterQueue.removeAt(0)
                    return
                }
                isEnterAnimating = true
                view?.findViewById<TextView>(R.id.tv_enter_name)?.setText(nickname)
                view?.findViewById<LinearLayout>(R.id.ll_enter_live)?.visibility = View.VISIBLE
                // The slide starts 40 px past the banner's width; an unlaid-out banner (width 0)
                // is measured unconstrained first. For a 200 px banner, it slides from -240 to 0
                // over 800 ms.
                var slideDistance = view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.width + 40f
                if (view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.width == 0) {
                    view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    slideDistance = view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.measuredWidth + 40f
                }
                view?.findViewById<View>(R.id.pet_enter_bg)?.visibility = View.VISIBLE
                ObjectAnimator.ofFloat(
                        view?.findViewById<View>(R.id.ll_enter_live),
                        "translationX",
                        -slideDistance,
                        0f
                ).setDuration(800).start()
                PetConfigInstance.setEnterAnimShown(true)
                // Slide-out starts 2500 ms after slide-in begins, so the banner rests for about
                // 1.7 s.
                view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.postDelayed({
                    slideOutEnterLive()
                }, 2500)
            }
        }
    }

    /**
     * Slides the banner off to the left by a full screen width over 500 ms, then hides it once
     * that time has passed.
     */
    private fun slideOutEnterLive() {
        if (view?.findViewById<View>(R.id.ll_enter_live) == null) return
        ObjectAnimator.ofFloat(
                view?.findViewById<View>(R.id.ll_enter_live),
                "translationX",
                0f,
                -ScreenUtils.getScreenWidth(context).toFloat()
        ).setDuration(500).start()
        view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.postDelayed({
            hideEnterLive()
        }, 500)
    }

    /**
     * Clears the animating flag, drops the shown head and starts the next entry, so a queue of
     * three plays back to back.
     */
    private fun hideEnterLive() {
        view?.findViewById<LinearLayout>(R.id.ll_enter_live)?.visibility = View.GONE
        view?.findViewById<View>(R.id.pet_enter_bg)?.visibility = View.GONE
        isEnterAnimating = false
        enterQueue.removeAt(0)
        if (enterQueue.size > 0) {
            showNextEnterLive()
        }
    }

    /**
     * Fills the title and watch-count texts with fixed strings and hides the watch count, see,
     * subscribe and audio views; the banner shows two fixed lines and the avatar row gets three
     * fixed cover URLs.
     */
    override fun refreshData(blockInfoData: BlockRoomData?) {
        view?.findViewById<TextView>(R.id.tv_cat_house_name)?.setText("云投喂1号直播间")
        view?.findViewById<TextView>(R.id.tv_current_watch_count)?.setText("9人在看")
        view?.findViewById<TextView>(R.id.tv_current_watch_count)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ll_see_layout)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.tv_live_subscribe)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.iv_audio_control)?.visibility = View.GONE
        view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)?.visibility = View.VISIBLE
        view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)?.setDatas(ArrayList<String>().apply {
            add("多机位·沉浸式吃播·聚众看猫片")
            add("邀你一起关爱流浪猫")
        })

        val catHouseCover: MutableList<String> = ArrayList()
        catHouseCover.add("https://video.example/moments_covers/dbd8692f-df10-47a4-9dab-ffcf5e2abeed")
        catHouseCover.add("https://images.example//1676476195665-a0f0afed-8d0f-4b3b.jpg")
        catHouseCover.add("https://images.example//1662442588398-f72449af-eb4d-45b6.jpg")

        showHeadAvatars(catHouseCover)

    }

    private var isGuideStarted: Boolean = false

    fun setupPlayer() {
        // The isInitialized check creates the player only once, so repeated calls rebind the same
        // instance to the view.
        if (!::player.isInitialized) player = PetExoPlayerImpl(
            requireContext(),
            PlayerParams()
        )
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.player = player.exoPlayer
        // Zoom mode fills the view by cropping rather than letterboxing, and the controller is
        // turned off so touches never show playback controls.
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.resizeMode =
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        view?.findViewById<PlayerView>(R.id.pet_player_view)
            ?.setControllerAutoShow(false)
        view?.findViewById<PlayerView>(R.id.pet_player_view)
            ?.hideController()
        view?.findViewById<PlayerView>(R.id.pet_player_view)
                ?.setUseController(false)
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.setControllerHideOnTouch(true)
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.setControllerAutoShow(false)
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.setShowRewindButton(false)
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.setShowFastForwardButton(false)
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.setShowNextButton(false)
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.setShowPreviousButton(false)
        view?.findViewById<PlayerView>(R.id.pet_player_view)?.setShowMultiWindowTimeBar(false)

        // The source is a video bundled in the app's assets.
        player.setDataSource("asset:///pet_landing_video.mp4")
        player.prepare()
        player.prepareAsync()
        // isGuideStarted is set only when the delayed task runs, so calls made within those 2
        // seconds each schedule another guide run.
        if (!isGuideStarted) {
            view?.findViewById<PlayerView>(R.id.pet_player_view)?.postDelayed({
                startGuideAfterDelay()
            }, 2000L)
        }
    }

    private var guideHighlight: HighlightPro? = null
    private var scrollHighlight: HighlightPro? = null

    override fun registerBlockType(): Int {
        // Returns -1 as this block's type.
        return -1
    }

    override fun registerBlockDesc(): String {
        return "猫屋直播的block fragment"
    }

    override fun registerBlockFragment(data: Map<String, Any>): PetBaseBlockFragment {
        return createFragment(data)
    }

    companion object {
        /**
         * Stores the passed map in mData on a new instance before it is attached.
         */
        fun createFragment(data: Map<String, Any>): PetBaseBlockFragment {
            return PetLandLiveBlockFragment().apply {
                mData = data
            }
        }
    }

    private fun startGuideAfterDelay() {
        // Raises the flag only after startFeedGuide runs, so setupPlayer stops scheduling the
        // guide from then on.
        startFeedGuide()
        isGuideStarted = true
    }

    /**
     * Holds live tracking info; its startPlayTime is restamped on every onResume.
     */
    private var ubtLiveInfo = PetLiveUbt.PetUbtLiveInfo()
}

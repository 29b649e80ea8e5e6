/*
 * Shows one video feed item inside a block pager: it loads the item's detail and counters, plays
 * its first video muted, keeps a custom seek bar in step with playback, and handles like, comment,
 * share, follow, location and profile taps. Data comes from fetchCurrentBlockData or
 * blockDataService and passes through initRefreshData, refreshData, refreshDataHandle and
 * detailDataHandle, which fills each view and ends in initPlayVideo. Actions that need login set a
 * pending flag first; the checkLogin callback clears it before acting, and continueHandle replays
 * any flag still set after login or on resume. Objects set up in onViewCreated and initView are
 * released together by recycle from onDestroyView.
 */
package com.hello.pet.livefeed.fragment.block

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.exoplayer2.ui.PlayerView
import com.hello.pet.R
import com.hello.pet.livefeed.PetLiveTabServiceInstance
import com.hello.pet.livefeed.base.PetLoadingState
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.dataservice.model.PetUserFeedDetail
import com.hello.pet.livefeed.dataservice.model.UserFeedDynamicData
import com.hello.pet.livefeed.feed.PetFeedManager
import com.hello.pet.livefeed.repo.model.PetBlockDynamicViewModel
import com.hello.pet.livefeed.repo.response.PetBlockVideoEntity
import com.hello.pet.livefeed.utils.setOnSingleClickListener
import com.hello.pet.livefeed.utils.PetBlockEvent
import com.hello.pet.livefeed.utils.PetBlockUIHelper
import com.hello.pet.livefeed.utils.PetBlockUtils
import com.hello.pet.livefeed.widget.ExpandCollpaseTextView
import com.hello.pet.livefeed.widget.PetVideoBlockInterceptTouchListener
import com.hello.pet.support.alert.wukong.PetFeedDynamicShareAlert
import com.hello.pet.support.alert.wukong.model.DynamicShareData
import com.hello.pet.support.share.PetSharePreload
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.petplayer.IPlayer
import com.hello.petplayer.PlayerParams
import com.hello.petplayer.impl.PetExoPlayerImpl
import com.hello.petplayer.impl.PetPlayStatus
import com.hello.petplayer.impl.callback.PetPlayListener
import com.hello.petplayer.ubt.PetVideoUbt
import com.cytavel.ads.ext.clickWithTrigger
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.routerprotocol.service.pet.config.PetAbConfigConstants
import com.cytavel.vehicle.ui.utils.dp2px
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the comment dialog listener so replySuccess, commentSuccess, deleteComment, onShow
 * and onDismiss from PetBlockCommentDialogFragment reach this fragment and adjust counts and
 * player height.
 */
class PetVideoBlockFragment : PetBaseBlockFragment(), MediaPlayer.OnBufferingUpdateListener,
    PetBlockCommentDialogFragment.DialogCommentListener {

    companion object {
        /**
         * Builds a fresh fragment whose argument bundle stays empty; the item map is stored in
         * mData directly rather than in the bundle.
         */
        fun newInstance(map: Map<String, Any>?): PetBaseBlockFragment {
            val bundle = Bundle()
            return PetVideoBlockFragment().apply {
                arguments = bundle
                mData = map
            }
        }
    }

    /**
     * Created on first access and scoped to this fragment; it serves the follow, like and
     * cancel-like requests.
     */
    internal val viewModel: PetBlockDynamicViewModel by lazy {
        ViewModelProvider(this).get(PetBlockDynamicViewModel::class.java)
    }
    /**
     * Created once in initPlayVideo when the first item with videos arrives, then released and set
     * to null in recycle; a null player also stops the progress loop in playProgress.
     */
    internal var player: IPlayer? = null
    private var videoUbtInfo: PetVideoUbt.VideoInfo = PetVideoUbt.VideoInfo()
    /**
     * True while the user drags the seek bar; playProgress skips writing the playback position
     * then, so the drag is not overwritten.
     */
    internal var isTouchProgressBar: Boolean = false
    /**
     * Last seek bar progress in milliseconds, because the bar's max is the video duration;
     * onStopTrackingTouch seeks to it, using 0 when it is null.
     */
    private var currentProgress: Int? = null
    /**
     * Set by a long press on view_progress; while true, that view forwards its touch events to the
     * seek bar, and onStopTrackingTouch clears it.
     */
    private var isLongClick: Boolean = false
    /**
     * Set once the finger has moved more than 1 px since ACTION_DOWN on view_progress, which stops
     * a long press from entering seek mode.
     */
    private var isMove: Boolean = false
    private var startX: Float = 0f
    /**
     * Pending-action flags: set before a login-gated action runs and cleared inside its checkLogin
     * callback, so a flag still set after login means the action is replayed by continueHandle.
     */
    internal var isLikeClick: Boolean = false
    internal var isCommentClick: Boolean = false
    internal var isShareClick: Boolean = false
    /**
     * Starts true and follows onFragmentHide/onFragmentShow; initPlayVideo pauses right after
     * prepare while it is true instead of playing.
     */
    internal var isHide: Boolean = true
    private var mBlockRoomData: BlockRoomData? = null
    internal var mDetailData: PetUserFeedDetail? = null
    internal var mFeedDynamicData: UserFeedDynamicData? = null
    /**
     * Player height while the comment dialog is open, read from PetBlockUtils.getDynamicHeight in
     * initView.
     */
    private var mDynamicHeight: Int = 0
    /**
     * Player height saved when the comment dialog opens, so onDismiss can animate back to it.
     */
    private var mSrcVideoHeight: Int = 0
    /**
     * Guards setDataSource and prepare so later refreshes of the same fragment do not reload or
     * restart the video.
     */
    private var hasSetUrl = false
    /**
     * Extra tracking parameters sent with each click event; refreshDataHandle replaces both with
     * the current item's id and block type.
     */
    private var blockIdPair: Pair<String, String> = Pair("blockId", "")
    private var blockTypePair: Pair<String, String> = Pair("blockType", "3")
    /**
     * Assigned in onViewCreated and unregistered in recycle, so recycle relies on onViewCreated
     * having run first.
     */
    private lateinit var loginObserver: IAccountService.Observer
    /**
     * Holds the event registration made in initListener; recycle clears it with the key mActionId.
     */
    private var eventCollection: PetBlockEvent.PetCircleEventCollection =
        PetBlockEvent.PetCircleEventCollection()
    /**
     * Per-instance key from System.nanoTime, used both to register events and to clear them again.
     */
    private var mActionId: String = System.nanoTime().toString()

    /**
     * Wires every touch and click handler on the inflated views; initView calls it after the first
     * data fill.
     */
    private fun initListener() {
        // The intercept listener turns player taps into single-click and double-click callbacks: a
        // single tap toggles play and pause, a double tap likes.
        val listener = PetVideoBlockInterceptTouchListener(this@PetVideoBlockFragment)
        mRootView.findViewById<PlayerView>(R.id.playerView).setOnTouchListener(listener)
        listener.setOnViewClickListener(object :
            PetVideoBlockInterceptTouchListener.OnViewClickListener {
            override fun onSingleClick() {
                // With no player this branch calls playVideo, which only hides the play icon
                // because player?.start() does nothing.
                if (player != null && player?.isPlaying == true) {
                    pauseVideo()
                } else {
                    playVideo()
                }
            }

            override fun onViewDoubleClick() {
                likeHandle()
            }
        })
        mRootView.findViewById<SeekBar>(R.id.seek_bar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                private val doubleTapCheck = DoubleTapCheck()
                // Fires for user drags and for the progress writes in playProgress alike, so the
                // time labels stay current even though they only show while scrubbing.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    currentProgress = progress
                    updateVideoTime(progress)

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isTouchProgressBar = true
                    showTime()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isTouchProgressBar = false
                    isLongClick = false
                    hideTime()
                    // When DoubleTapCheck reports the stop came too soon after the last one, the
                    // seek is skipped, while the enlarged-bar UI has already been restored above.
                    if (!doubleTapCheck.canClick()) return
                    setProgress((currentProgress ?: 0).toLong())
                }

            })
        // Tracks finger movement on the wider touch area above the seek bar; outside long-click
        // mode it returns false so the long press can still be detected.
        mRootView.findViewById<View>(R.id.view_progress).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                //手指按在屏幕上的 X 坐标
                startX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val x = event.x
                // Movement threshold of 1 px: for example down at x=100 and move to x=101.5 gives
                // 1.5 > 1, so isMove becomes true and a later long press is ignored.
                if (Math.abs(startX - x) > 1) {
                    isMove = true
                }
            } else if (event.action == MotionEvent.ACTION_UP
                || event.action == MotionEvent.ACTION_CANCEL
            ) {
                isMove = false
            }
            // In long-click mode the events go straight to the seek bar, which then drives the
            // tracking callbacks above and consumes the gesture.
            if (isLongClick) {
                mRootView.findViewById<SeekBar>(R.id.seek_bar).onTouchEvent(event)
            } else
                false
        }
        // A long press enters seek mode and shows the time labels only if the finger has not
        // moved; returning false leaves the long click unconsumed.
        mRootView.findViewById<View>(R.id.view_progress).setOnLongClickListener {
            if (!isMove) {
                isLongClick = true
                showTime()
            }
            false
        }
        // Avatar and nickname share one handler that tracks the click and opens the sender's
        // profile, using an empty id when no detail is loaded.
        PetBlockUtils.bindClick(
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<RoundedImageView>(R.id.iv_header),
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_nick_name)
        ) {
            PetUbt.trackClick(
                PetClickEvent(
                    "miaowa_video_userpic",
                    "miaowa_video"
                ), blockIdPair, blockTypePair
            )
            PetBlockUIHelper.openUserProfile(it.context, mDetailData?.sendUserId ?: "")
        }
        // The like row and its Lottie view go through likeHandle, the same path as a double tap on
        // the player.
        PetBlockUtils.bindClick(
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<LinearLayout>(R.id.ll_like),
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<LottieAnimationView>(R.id.lav_like)
        ) {
            likeHandle()
        }
        mRootView.findViewById<View>(R.id.include_video_operation)
            .findViewById<LinearLayout>(R.id.ll_comment).clickWithTrigger {
                PetUbt.trackClick(
                    PetClickEvent(
                        "miaowa_video_comment",
                        "miaowa_video"
                    ), blockIdPair, blockTypePair
                )
                var recTraceManager: PetRecTraceManager? =
                    PetRecTraceManager.getRecTraceManager(mAdSource)
                recTraceManager?.commentTrackClick(mDetailData?.id.toString())
                // The flag is set before commentClickHandle so that, if login is needed first,
                // continueHandle can reopen the dialog afterwards.
                isCommentClick = true
                commentClickHandle()
            }

        PetBlockUtils.bindClick(
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<ImageView>(R.id.iv_share),
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<TextView>(R.id.tv_share_num)
        ) {
            PetUbt.trackClick(
                PetClickEvent(
                    "miaowa_video_share",
                    "miaowa_video"
                ), blockIdPair, blockTypePair
            )
            // Same pending-flag pattern as comments: a share blocked by login is replayed after
            // login.
            isShareClick = true
            shareClickHandle()
        }
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<LinearLayout>(R.id.ll_location).clickWithTrigger {
                PetUbt.trackClick(
                    PetClickEvent(
                        "miaowa_video_location",
                        "miaowa_video"
                    ), blockIdPair, blockTypePair
                )
                // Opens the location page only when the item has a catHouseId; the click is
                // tracked either way.
                mDetailData?.catHouseId?.let { catHouseId ->
                    PetBlockUIHelper.openCatHouse(
                        mActivity,
                        catHouseId
                    )
                }
            }
        // While the content is expanded, the inner text view asks its parent not to intercept
        // touches from down until up or cancel, so the long text can scroll; it returns false so
        // normal handling still runs.
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<ExpandCollpaseTextView>(R.id.tv_content)
            .getTextView()
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (!mRootView.findViewById<View>(R.id.include_video_content)
                            .findViewById<ExpandCollpaseTextView>(R.id.tv_content).mExpanded
                    )
                        return false
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v?.parent?.requestDisallowInterceptTouchEvent(true)
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            v?.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    return false
                }

            })
        // The collapse button toggles the content through the same path onPause uses.
        mRootView.findViewById<View>(R.id.include_video_content).findViewById<TextView>(R.id.tv_collpase)
            .setOnClickListener {
                contentTroggleExpand()
            }
        // 控制收起按钮的显示和隐藏
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<ExpandCollpaseTextView>(R.id.tv_content)
            .setExpandCollpaseListener {
                // The expand/collapse callback reports the new state, and the collapse button is
                // shown only while expanded.
                mRootView.findViewById<View>(R.id.include_video_content)
                    .findViewById<TextView>(R.id.tv_collpase).visibility =
                    if (it) View.VISIBLE else View.GONE

            }
        mRootView.findViewById<View>(R.id.include_video_operation)
            .findViewById<ImageView>(R.id.iv_follow).setOnSingleClickListener {
                // Follows the item's sender, passing the literal 1 as the third argument, with
                // empty ids when either user is unknown; the result goes to onFollowResult.
                context?.let { c ->
                    viewModel.follow(
                        PetBlockUtils.getUserId(c) ?: "",
                        mDetailData?.sendUserId ?: "", 1
                    ) { isSuccess, errMsg, follow ->
                        onFollowResult(isSuccess, errMsg, follow)
                    }
                }
            }
        activity?.let {
            // Registers for follow-state broadcasts under mActionId, only when an activity is
            // attached, so the follow button stays in sync with follows made elsewhere.
            eventCollection.add<Unit>(
                PetBlockEvent.register(it, eventIds = arrayOf(), mActionId) { _, bundle ->
                    var id = bundle?.getString("userId") ?: ""
                    val followFlag: Boolean = bundle?.getBoolean("followFlag") ?: false
                    // Events for other users are ignored; for the sender the cached followFlag is
                    // updated first so later rebinding agrees with the button.
                    if (id == mDetailData?.sendUserId) {
                        mDetailData?.followFlag = followFlag
                        // Now followed: the followed icon is set and the button is hidden.
                        if (followFlag) {
                            // 已关注
                            context?.let { c ->
                                mRootView.findViewById<View>(R.id.include_video_operation)
                                    .findViewById<ImageView>(R.id.iv_follow)
                                    .background =
                                    ContextCompat.getDrawable(c,
                                        R.drawable.pet_block_follow_icon)
                            }
                            mRootView.findViewById<View>(R.id.include_video_operation)
                                .findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
                        } else {
                            // Not followed: if the button was scaled down to 0 it is restored to
                            // full size, given the not-followed icon and shown again.
                            if (mRootView.findViewById<View>(R.id.include_video_operation)
                                    .findViewById<ImageView>(R.id.iv_follow).scaleX == 0f
                            ) {
                                mRootView.findViewById<View>(R.id.include_video_operation)
                                    .findViewById<ImageView>(R.id.iv_follow).scaleX = 1f
                                mRootView.findViewById<View>(R.id.include_video_operation)
                                    .findViewById<ImageView>(R.id.iv_follow).scaleY = 1f
                            }
                            context?.let { c ->
                                mRootView.findViewById<View>(R.id.include_video_operation)
                                    .findViewById<ImageView>(R.id.iv_follow)
                                    .background =
                                    ContextCompat.getDrawable(c,
                                        R.drawable.pet_block_no_follow_icon)
                            }
                            mRootView.findViewById<View>(R.id.include_video_operation)
                                .findViewById<ImageView>(R.id.iv_follow).visibility = View.VISIBLE
                        }
                    }
                })
        }
    }

    /**
     * Toggles the expanded state and scrolls the text back to its top, so collapsing always shows
     * the opening lines.
     */
    private fun contentTroggleExpand() {
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<ExpandCollpaseTextView>(R.id.tv_content).troggleExpand()
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<ExpandCollpaseTextView>(R.id.tv_content).scrollToTop()
    }

    /**
     * Opens the comment dialog with an offset of player height minus dynamic height plus 55 dp;
     * for example 1600 px, 900 px and 55 dp at density 3 (165 px) give 865 px.
     */
    internal fun commentClickHandle() {
        var curHeight =
            mRootView.findViewById<PlayerView>(R.id.playerView).height
        var curDy = curHeight.minus(mDynamicHeight).plus(55.dp2px())
        context?.let {
            PetBlockUIHelper.checkLogin(it) {
                // Clearing the flag here means a replay from continueHandle stops once the dialog
                // has actually been opened.
                isCommentClick = false
                // Passes the sender id, the cached comment count (0 when absent), the item id and
                // the ad source, with this fragment as listener for the count callbacks.
                PetBlockCommentDialogFragment.show(
                    childFragmentManager,
                    curDy, mDetailData?.sendUserId ?: "",
                    mFeedDynamicData?.commentCount ?: 0L,
                    mDetailData?.id ?: "", hashMapOf<String, Any?>().apply {
                        this[PetRecTraceManager.KEY_AD_SOURCE] = mAdSource
                    }, this@PetVideoBlockFragment
                )
            }
        }
    }

    /**
     * Chooses between cancelling and creating a like from iv_like's activated state, which
     * likeCountHandle sets from isPrefer == 1, so the view state decides the request.
     */
    internal fun likeClickHandle() {
        context?.let {
            PetBlockUIHelper.checkLogin(it) {
                isLikeClick = false
                if (mRootView.findViewById<View>(R.id.include_video_operation)
                        .findViewById<ImageView>(R.id.iv_like).isActivated
                )
                    viewModel.cancelFeedPrefer(mDetailData?.id ?: "", mDetailData?.sendUserId ?: "") { isSuccess, errMsg, data ->
                        onCancelLikeResult(isSuccess, errMsg, data)
                    }
                else
                    viewModel.createFeedPrefer(mDetailData?.id ?: "", mDetailData?.sendUserId ?: "") { isSuccess, errMsg, data ->
                        onLikeResult(isSuccess, errMsg, data)
                    }
            }
        }
    }

    /**
     * Shared by the like button and the player double tap: tracks the click, reports it to the
     * recommendation trace for mAdSource, sets the pending flag and runs the login-gated like.
     */
    private fun likeHandle() {
        PetUbt.trackClick(
            PetClickEvent(
                "miaowa_video_like",
                "miaowa_video"
            ), blockIdPair, blockTypePair
        )

        var recTraceManager: PetRecTraceManager? =
            PetRecTraceManager.getRecTraceManager(mAdSource)
        recTraceManager?.likeTrackClick(mDetailData?.id.toString())
        isLikeClick = true
        likeClickHandle()
    }

    /**
     * Builds the share payload from the loaded detail and the share preload config, then shows the
     * share alert; it needs an attached activity for the version name and the alert.
     */
    internal fun shareClickHandle() {
        PetBlockUIHelper.checkLogin(context) {
            isShareClick = false
            if (activity != null) {
                val mShareAlert: PetFeedDynamicShareAlert
                val data = DynamicShareData()
                context?.let { c -> data.shareUserId = PetBlockUtils.getUserId(c).toString() }
                val domain =
                    PetSharePreload.getInstance().getConfig("domainFormat")
                data.catHouseName = mDetailData?.catHouseName ?: ""
                data.shareUrl = domain
                data.shareType = "2"
                data.blockType = "3"
                data.businessId = mDetailData?.id.toString()
                data.title = PetSharePreload.getInstance().getShareTitle()
                data.desc = mDetailData?.content.orEmpty().trim()
                data.imgPath = getCoverUrl() ?: ""

                data.appVersion = AppUtils.getVersionName(activity)
                // miniProgramType is "0" when no mini program id is configured and "2" otherwise.
                data.miniProgramType =
                    if (EnvironmentManger.getInstance().miniProgramId == "") "0" else "2"
                data.shareSwitchType =
                    PetSharePreload.getInstance().getShareSwitchType()
                data.source = "2"
                data.configInvitedFeedFirst =
                    PetFeedManager.getInstance().getShareText()
                data.mainSubtitleSwitch =
                    PetSharePreload.getInstance().getMainSubtitleSwitch()
                // requireActivity follows the non-null activity check above, so it does not throw
                // here.
                mShareAlert = PetFeedDynamicShareAlert(requireActivity(), data)
                mShareAlert.show()
            }
        }
    }

    /**
     * Returns the proxied URL of the first video entry, or an empty string when the detail has no
     * videos.
     */
    private fun getCoverUrl(): String? {
        var coverUrl: String? = ""
        val videoCount: Int =
            if (mDetailData != null && mDetailData?.videos != null) mDetailData?.videos?.size!! else 0
        if (videoCount > 0) {
            coverUrl =
                PetBlockUtils.getProxyUrl(mDetailData?.videos?.get(0)?.url.toString())
        }
        return coverUrl
    }

    /**
     * The play icon's visibility mirrors the paused state; onResume reads it to decide whether to
     * resume.
     */
    private fun pauseVideo() {
        player?.pause()
        mRootView.findViewById<ImageView>(R.id.iv_play_icon).visibility = View.VISIBLE
    }

    private fun playVideo() {
        mRootView.findViewById<ImageView>(R.id.iv_play_icon).visibility = View.GONE
        player?.start()
    }

    /**
     * The seek bar's max is the duration, so its progress value is already a position in
     * milliseconds.
     */
    private fun setProgress(progress: Long) {
        player?.seekTo(progress)
    }

    /**
     * Scrubbing mode: shows the time labels, hides the operation and content overlays, and
     * enlarges the bar to 8 dp with the big drawables; hideTime reverses every step and restores 3
     * dp.
     */
    private fun showTime() {
        mRootView.findViewById<LinearLayout>(R.id.ll_play_time).visibility = View.VISIBLE
        mRootView.findViewById<View>(R.id.include_video_operation).visibility = View.GONE
        mRootView.findViewById<View>(R.id.include_video_content).visibility = View.GONE
        val seekBar = mRootView.findViewById<SeekBar>(R.id.seek_bar)
        seekBar.progressDrawable =
            ContextCompat.getDrawable(mActivity, R.drawable.pet_block_vidoe_big_progress_bg)
        seekBar.thumb =
            ContextCompat.getDrawable(mActivity, R.drawable.pet_block_thumb_big_bg)
        val para: ViewGroup.LayoutParams = seekBar.layoutParams
        para.height = 8.dp2px()
        seekBar.layoutParams = para

    }

    private fun hideTime() {
        mRootView.findViewById<LinearLayout>(R.id.ll_play_time).visibility = View.GONE
        mRootView.findViewById<View>(R.id.include_video_operation).visibility = View.VISIBLE
        mRootView.findViewById<View>(R.id.include_video_content).visibility = View.VISIBLE
        val seekBar = mRootView.findViewById<SeekBar>(R.id.seek_bar)
        seekBar.progressDrawable =
            ContextCompat.getDrawable(mActivity, R.drawable.pet_block_picture_progress_bg)
        seekBar.thumb =
            ContextCompat.getDrawable(mActivity, R.drawable.pet_block_thumb_bg)
        val para: ViewGroup.LayoutParams = seekBar.layoutParams
        para.height = 3.dp2px()
        seekBar.layoutParams = para
    }

    /**
     * Converts milliseconds to whole seconds before formatting, for example 75500 becomes 75; with
     * no player the total time is null and the label is cleared.
     */
    private fun updateVideoTime(progress: Int) {
        val currentTime: String = PetBlockUtils.formatTime(progress / 1000)
        val totalTime = player?.let { PetBlockUtils.formatTime(it.duration / 1000) }
        mRootView.findViewById<TextView>(R.id.tv_current_time).text = currentTime
        mRootView.findViewById<TextView>(R.id.tv_total_time).text = totalTime
    }

    /**
     * Sets the bar's max to the duration in milliseconds (0 without a player), then starts the
     * position loop; it runs on each prepared state change.
     */
    private fun initProgressBar() {
        val totalDuration = player?.duration?.toInt() ?: 0
        mRootView.findViewById<SeekBar>(R.id.seek_bar).max = totalDuration
        startPlayProgress()
    }

    /**
     * Starts one tick of the position loop on the IO dispatcher; the loop ends when lifecycleScope
     * is cancelled or the player becomes null.
     */
    private fun startPlayProgress() {
        lifecycleScope.launch(Dispatchers.IO) {
            playProgress()
        }
    }

    /**
     * Waits 100 ms, then on the main thread writes the current position to the seek bar unless the
     * user is dragging, and schedules the next tick while the player exists.
     */
    internal suspend fun playProgress() {
        delay(100)
        withContext(Dispatchers.Main) {
            player?.let {
                if (!isTouchProgressBar) {
                    mRootView.findViewById<SeekBar>(R.id.seek_bar).progress =
                        it.currentPosition.toInt()
                }
                startPlayProgress()
            }
        }
    }


    override fun getContentViewId(): Int {
        return R.layout.pet_block_video_fragment
    }

    override fun registerBlockDesc(): String {
        return ""
    }

    override fun registerBlockType(): Int {
        return 1
    }

    /**
     * An instance that is already added is not reused; a new fragment is built for the data,
     * otherwise this instance takes the data and is returned.
     */
    override fun registerBlockFragment(mData: Map<String, Any>): PetBaseBlockFragment {
        if (this.isAdded) {
            return newInstance(mData)
        } else {
            super.mData = mData
            return this
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Hides the cat tag, reads the dialog height, shows the animated loading GIF, fills views from
     * cached block data, then wires the listeners.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<View>(R.id.include_cat_tag).visibility = View.GONE
        mDynamicHeight = PetBlockUtils.getDynamicHeight(context)
        context?.let {
            Glide.with(it)
                .load(R.drawable.pet_live_loading_icon)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mRootView.findViewById<ImageView>(R.id.iv_loading))
        }
        mRootView.findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
        // Passing false means missing cached detail shows no error yet; the loading view stays
        // until onResume's refresh decides.
        initRefreshData(fetchCurrentBlockData(), false)
        initListener()
    }

    /**
     * Keeps the room data even when it is null; with a detail the views are filled, otherwise the
     * no-network view appears only for refreshes triggered from resume.
     */
    private fun initRefreshData(blockRoomData: BlockRoomData?, isOnResume: Boolean) {
        mBlockRoomData = blockRoomData
        if (blockRoomData?.feedDetail != null) {
            refreshData(blockRoomData)
        } else {
            if (isOnResume) errorHandle()
        }
    }

    /**
     * Acts only when this block is the current page: resumes playback unless the user had paused,
     * replays pending login actions and refreshes the item's sub data.
     */
    override fun onResume() {
        super.onResume()
        Logger.log("video--> onResume isInSingleActivity=${isInSingleActivity}")
        if (!isCurrentBlockPosition()) return
        // A hidden play icon means the user had not paused, so the pause from onPause is undone
        // here.
        if (mRootView.findViewById<ImageView>(R.id.iv_play_icon).visibility == View.GONE)
            playVideo()
        continueHandle()
        blockDataService?.refreshRoomSubData(fetchCurrentBlockData()
        ) { type, data ->
            if (isVisibleNoNetView() || mRootView.findViewById<ImageView>(R.id.iv_loading).visibility == View.VISIBLE) {
                refreshPageData(true)
            } else {
                if (data is BlockRoomData)
                    initRefreshData(data, true)
            }

        }
    }

    /**
     * Passes block type and item id to the content view, then shows the text or hides the view
     * when content is null.
     */
    private fun contentHandle(it: PetUserFeedDetail) {
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<ExpandCollpaseTextView>(R.id.tv_content)
            .setBlockType(mBlockRoomData?.type ?: 3)
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<ExpandCollpaseTextView>(R.id.tv_content)
            .setBusinessId(mDetailData?.id)
        it.content?.let { content ->
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<ExpandCollpaseTextView>(R.id.tv_content).text = content
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<ExpandCollpaseTextView>(R.id.tv_content).visibility = View.VISIBLE
        } ?: let {
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<ExpandCollpaseTextView>(R.id.tv_content).visibility = View.GONE
        }
    }

    /**
     * Hides the follow button for the viewer's own posts or already-followed senders; without a
     * context the button is left unchanged.
     */
    private fun followStatusHandle(it: PetUserFeedDetail) {
        context?.let { c ->
            if (it.sendUserId == PetBlockUtils.getUserId(c) || it.followFlag == true) {
                //关注
                mRootView.findViewById<View>(R.id.include_video_operation)
                    .findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
            } else {
                mRootView.findViewById<View>(R.id.include_video_operation)
                    .findViewById<ImageView>(R.id.iv_follow).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the raw share count, unformatted, and an empty label when it is null or 0.
     */
    private fun shareCountHandle(it: PetUserFeedDetail) {
        if ((it.shareCount ?: 0) > 0) {
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<TextView>(R.id.tv_share_num).text =
                it.shareCount.toString()
        } else {
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<TextView>(R.id.tv_share_num).text = ""
        }
    }

    /**
     * Shows the comment count through formatCount, or an empty label when the data is missing or
     * the count is 0.
     */
    private fun commentCountHandle(it: UserFeedDynamicData?) {
        if ((it?.commentCount ?: 0) > 0) {
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<TextView>(R.id.tv_comment_num).text =
                PetBlockUtils.formatCount((it?.commentCount ?: 0).toFloat())
        } else {
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<TextView>(R.id.tv_comment_num).text =
                ""
        }
    }

    /**
     * Sets iv_like's activated state from isPrefer == 1, which likeClickHandle later reads, and
     * shows the formatted like count or an empty label.
     */
    internal fun likeCountHandle(it: UserFeedDynamicData?) {
        mRootView.findViewById<View>(R.id.include_video_operation)
            .findViewById<ImageView>(R.id.iv_like).isActivated =
            it?.isPrefer == 1
        if ((it?.preferCount ?: 0) > 0) {
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<TextView>(R.id.tv_like_num).text =
                PetBlockUtils.formatCount((it?.preferCount ?: 0).toFloat())
        } else {
            mRootView.findViewById<View>(R.id.include_video_operation)
                .findViewById<TextView>(R.id.tv_like_num).text =
                ""
        }
    }

    /**
     * Increments the cached comment count in place and redraws the label; nothing happens when no
     * dynamic data is loaded.
     */
    private fun commentDialogHandle() {
        mFeedDynamicData?.let {
            it.commentCount++
            commentCountHandle(it)
        }
    }

    override fun replySuccess() {
        commentDialogHandle()
    }

    override fun commentSuccess() {
        commentDialogHandle()
    }

    /**
     * Decrements the cached count after a deletion and redraws, mirroring commentDialogHandle.
     */
    override fun deleteComment() {
        mFeedDynamicData?.let {
            it.commentCount--
            commentCountHandle(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player, observers and events together with the view they belong to.
        recycle()
    }

    /**
     * Ignores data that is null or has no feed detail.
     */
    override fun refreshData(data: BlockRoomData?) {
        data?.feedDetail?.let {
            refreshDataHandle(it, data.feedDynamicData)
        }
    }

    /**
     * Requests a full refresh; the loading state is not used, and the result is applied on the
     * main dispatcher so view updates run on the main thread.
     */
    private fun refreshPageData(isOnResume: Boolean) {
        blockDataService?.refresh(mBlockRoomData) { state: PetLoadingState, blockRoomData: BlockRoomData? ->
            lifecycleScope.launch(Dispatchers.Main) {
                initRefreshData(blockRoomData, isOnResume)
            }
        }
    }

    /**
     * Reports the item exposure to the recommendation trace, stores detail and dynamic data,
     * updates the tracking pairs, shows the overlays, hides loading and no-network views, then
     * fills the views.
     */
    private fun refreshDataHandle(it: PetUserFeedDetail, feedDynamicData: UserFeedDynamicData?) {
        var recTraceManager: PetRecTraceManager? =
            PetRecTraceManager.getRecTraceManager(mAdSource)
        recTraceManager?.homePageLikeExpose(it.id.toString())

        mDetailData = it
        mFeedDynamicData = feedDynamicData
        blockIdPair = Pair("blockId", it.id ?: "")
        blockTypePair = Pair("blockType", "${mBlockRoomData?.type}")
        mRootView.findViewById<View>(R.id.include_video_content).visibility = View.VISIBLE
        mRootView.findViewById<View>(R.id.include_video_operation).visibility = View.VISIBLE
        hideLoadingView()
        hideNoNetView()
        detailDataHandle(it, feedDynamicData)
    }

    /**
     * Loads the avatar, then updates follow, counts, text, nickname and location, and calls
     * initPlayVideo last so the player starts after the overlays are set.
     */
    private fun detailDataHandle(it: PetUserFeedDetail, feedDynamicData: UserFeedDynamicData?) {
        context?.let { ctx ->
            Glide.with(ctx)
                .load(PetBlockUtils.getAvatarUrl(it.avatar))
                .dontAnimate()
                .into(
                    mRootView.findViewById<View>(R.id.include_video_operation)
                        .findViewById<RoundedImageView>(R.id.iv_header)
                )
        }
        followStatusHandle(it)
        likeCountHandle(feedDynamicData)
        commentCountHandle(feedDynamicData)
        shareCountHandle(it)
        contentHandle(it)
        nickNameHandle(it)
        locationHandle(it)
        initPlayVideo(it)
    }

    /**
     * Hides both loading indicators and shows the no-network view, from which noNetRetry can start
     * again.
     */
    private fun errorHandle() {
        mRootView.findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
        hideLoadingView()
        showNoNetView()
    }

    /**
     * Uses only the first video entry: loads its proxied URL into the cover image, shows the
     * progress area and fills the playback tracking info.
     */
    private fun initPlayVideo(it: PetUserFeedDetail) {
        if (it.videos != null && it.videos!!.isNotEmpty()) {
            val videoList = it.videos!!
            val videoEntity: PetBlockVideoEntity = videoList[0]
            val videoUrl = videoEntity.url ?: ""

            context?.let {
                Glide.with(it)
                    .load(PetBlockUtils.getProxyUrl(videoEntity.url))
                    .into(mRootView.findViewById<ImageView>(R.id.iv_cover))
            }
            mRootView.findViewById<FrameLayout>(R.id.fl_progress).visibility = View.VISIBLE
            videoUbtInfo.videoUrl = videoUrl
            videoUbtInfo.coverUrl = it.catHouseName ?: ""
            videoUbtInfo.quality = it.catHouseId ?: ""
            videoUbtInfo.typeName = ""
            // The player is built only once per view, with caching on, preload set by the
            // video-cache AB switch and play-when-ready enabled; later calls reuse it.
            if (player == null) {
                // Records 1 when the video-cache AB switch is on and 0 otherwise.
                videoUbtInfo.abCacheHitResult = if (PetAbConfigConstants.isVideoCacheEnabled()) 1 else 0
                player = PetExoPlayerImpl(mActivity, PlayerParams().apply {
                    this.useCache = true
                    this.useOkHttp = false
                    this.playWhenReady = true
                    this.videoInfo = videoUbtInfo
                    this.usePreload = PetAbConfigConstants.isVideoCacheEnabled()
                })
                // Muted playback with the stock controller disabled, since taps and the seek bar
                // are handled by this fragment.
                player?.setMuted(true)
                mRootView.findViewById<PlayerView>(R.id.playerView).useController = false
                mRootView.findViewById<PlayerView>(R.id.playerView).player =
                    player?.exoPlayer
                player?.setPlayListener(object : PetPlayListener {
                    // On prepared, when playWhenReady is set, hides the loading and cover images,
                    // then sets up the progress bar; the ended state is only logged.
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        if (playbackState == PetPlayStatus.STATE_PREPARED) { //准备就绪
                            if (playWhenReady) {
                                //当前正在播放
                                com.cytavel.publicbundle.logger.Logger.logWithTag(
                                    "",
                                    ""
                                )
                                mRootView.findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                                mRootView.findViewById<ImageView>(R.id.iv_cover).visibility = View.GONE
                            }
                            com.cytavel.publicbundle.logger.Logger.logWithTag(
                                "",
                                "video-->播放器可以立即从当前位置开始"
                            )
                            initProgressBar()
                        } else if (playbackState == PetPlayStatus.STATE_ENDED) { //播放结束
                            com.cytavel.publicbundle.logger.Logger.logWithTag(
                                "",
                                "video-->视频结束了噢"
                            )
                        }
                    }
                })
            }
            // Sets the source and prepares only once, so later refreshes with a different first
            // video leave the current source in place.
            if (!hasSetUrl) {
                hasSetUrl = true
                player?.setVideoInfo(videoUbtInfo)
                player?.setDataSource(videoEntity.url ?: "")
                com.cytavel.publicbundle.logger.Logger.logWithTag(
                    "",
                    ""
                )
                player?.prepare()

                // A hidden fragment pauses right after prepare; a visible one goes through
                // playVideo, which also hides the play icon.
                if (isHide)
                    player?.pause()
                else
                    playVideo()
            }
        } else {
            //没有视频数据
            com.cytavel.publicbundle.logger.Logger.logWithTag(
                "",
                "video--->没有视频数据"
            )
            // No video: only the loading spinner is hidden; the cover and player are left as they
            // are.
            mRootView.findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
        }
    }

    /**
     * Shows the location icon and name when catHouseName is present and hides both otherwise.
     */
    private fun locationHandle(it: PetUserFeedDetail) {
        it.catHouseName?.let { catHouseName ->
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_location_name).text = catHouseName
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<ImageView>(R.id.iv_location).visibility = View.VISIBLE
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_location_name).visibility = View.VISIBLE
        } ?: let {
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<ImageView>(R.id.iv_location).visibility = View.GONE
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_location_name).visibility = View.GONE
        }
    }

    /**
     * Prefixes the nickname with "@" and hides the label when the nickname is null.
     */
    private fun nickNameHandle(it: PetUserFeedDetail) {
        it.nickname?.let { nickName ->
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_nick_name).text = "@$nickName"
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_nick_name).visibility = View.VISIBLE
        } ?: let {
            mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_nick_name).visibility = View.GONE
        }
    }

    /**
     * Once logged in, waits 800 ms and then replays each action whose flag is still set on the
     * main thread; several can run in one pass, and each clears its own flag in its checkLogin
     * callback.
     */
    private fun continueHandle() {
        // 登录后继续执行登录前点击的操作
        if (PetBlockUIHelper.isLogin() == true) {
            lifecycleScope.launch(Dispatchers.IO) {
                delay(800)
                withContext(Dispatchers.Main) {
                    if (isLikeClick) likeClickHandle()
                    if (isCommentClick) commentClickHandle()
                    if (isShareClick) shareClickHandle()
                }
            }
        }
    }

    /**
     * Shows loading, hides the error view and requests a full refresh that treats failure as a
     * resume failure.
     */
    override fun noNetRetry() {
        showLoadingView()
        hideNoNetView()
        refreshPageData(true)
    }

    /**
     * Releases the content view, the login observer, the player and event registration and resets
     * the touch state; clearing player also ends the progress loop.
     */
    private fun recycle() {
        mRootView.findViewById<View>(R.id.include_video_content)
            .findViewById<ExpandCollpaseTextView>(R.id.tv_content).recycle()
        accountService?.unregisterObserver(loginObserver)
        player?.release()
        mDetailData = null
        player = null
        isTouchProgressBar = false
        currentProgress = null
        isLongClick = false
        isMove = false
        startX = 0f
        mSrcVideoHeight = 0
        eventCollection.clear(mActionId)
    }

    /**
     * Hide and show only record visibility here; initPlayVideo reads it to choose between pause
     * and play.
     */
    override fun onFragmentHide() {
        super.onFragmentHide()
        isHide = true
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        isHide = false
    }

    /**
     * The login observer drops pending actions on cancel or failure, re-inits the data service and
     * replays them on success, and re-inits the service on logout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginObserver = object : IAccountService.Observer {
            override fun onLoginCancel() {
                isLikeClick = false
                isCommentClick = false
                isShareClick = false
            }

            override fun onLoginFailure() {
                isLikeClick = false
                isCommentClick = false
                isShareClick = false
            }

            override fun onLoginSuccess() {
                blockDataService?.init(requireContext())
                continueHandle()
            }

            override fun onLogout() {
                blockDataService?.init(requireContext())
            }
        }
        accountService?.registerObserver(loginObserver)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Pauses playback and, when the collapse button is visible (content expanded), collapses the
     * content.
     */
    override fun onPause() {
        super.onPause()
        Logger.log(
            "video--> onPause isInSingleActivity=${isInSingleActivity}")
        player?.pause()
        if (mRootView.findViewById<View>(R.id.include_video_content)
                .findViewById<TextView>(R.id.tv_collpase).visibility == View.VISIBLE
        )
            contentTroggleExpand()
    }

    /**
     * Dialog closing restores the player's saved height; onShow shrinks it to the dynamic height;
     * both also notify the live tab service.
     */
    override fun onDismiss(dialog: DialogInterface) {
        animationScaleInOut(false)
        PetLiveTabServiceInstance.onVideoDismiss()
    }

    override fun onShow() {
        animationScaleInOut(true)
        PetLiveTabServiceInstance.onVideoShow()
    }

    /**
     * Animates the player height over 200 ms; for example showing at 1600 px with dynamic height
     * 900 px saves 1600 and animates 1600 to 900, and dismissing animates from 900 back to 1600.
     */
    private fun animationScaleInOut(isScaleIn: Boolean) {
        val curHeight: Int =
            mRootView.findViewById<PlayerView>(R.id.playerView).height
        val animator =
            if (isScaleIn) {
                mSrcVideoHeight = curHeight
                ValueAnimator.ofInt(curHeight, mDynamicHeight)
            } else {
                ValueAnimator.ofInt(curHeight, mSrcVideoHeight)
            }
        animator.run {
            addUpdateListener {
                val params: ViewGroup.LayoutParams? =
                    mRootView.findViewById<PlayerView>(R.id.playerView)?.layoutParams
                val animatorValue = it.animatedValue as Int
                params?.height = animatorValue
                mRootView.findViewById<PlayerView>(R.id.playerView)?.layoutParams = params
            }
            duration = 200
            start()
        }
    }
}

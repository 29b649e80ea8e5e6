/*
 * Shows one cat house's live stream as a block page in a vertically paged feed, along with its
 * chat list, online count, subscribe button, feeding and share actions and feeding tips. initView
 * builds the live player and its observer; refreshData redraws the block from a BlockRoomData and
 * then runs the tip and maintenance checks, which can start or stop playback. Playback for this
 * block starts early from page-scroll callbacks and in onResume, and stops on pause, maintenance,
 * errors or when a scroll settles on another page. Several flows share one snapshot slot: a caller
 * assigns snapshotCallBack, then calls playerControl.snapshot(), and the observer's onSnapshot
 * hands the bitmap to whatever was assigned last. One PetUbtLiveInfo record collects timings and
 * result codes across these calls, and hasBuryLiveUbt keeps each play session to a single report.
 */
package com.hello.pet.livefeed.fragment.block

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.ImageViewTarget
import com.hello.pet.R
import com.hello.pet.livefeed.adapter.PetLiveChatAdapter
import com.hello.pet.livefeed.base.PetLoadingState
import com.hello.pet.livefeed.base.PetRoomSubDataType
import com.hello.pet.livefeed.dataservice.BlockDataMainService
import com.hello.pet.livefeed.dataservice.model.BlockChatMessageItemData
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.dialog.PetSendMessageDialog
import com.hello.pet.livefeed.dialog.PetSendMessageDialog.Companion.ISendMessage
import com.hello.pet.livefeed.feed.PetFeedManager
import com.hello.pet.livefeed.fragment.block.live.PetLivePlayerObserverNew
import com.hello.pet.livefeed.fragment.block.live.PetLiveUbt
import com.hello.pet.livefeed.fragment.block.presenter.PetLiveBlockPresenter
import com.hello.pet.livefeed.fragment.constants.PetTabConfigConstants
import com.hello.pet.livefeed.repo.request.CatHouseSendMessageRequest
import com.hello.pet.livefeed.widget.RecyclerviewAtViewPager2
import com.hello.pet.livefeed.widget.highlight.HighlightPro
import com.hello.pet.media.live.PetLivePlayerConfig
import com.hello.pet.media.live.PetMediaLiveDef
import com.hello.pet.media.live.PetMediaLivePlayer
import com.hello.pet.media.live.PetMediaLivePlayerBuilder
import com.hello.pet.media.live.PetMediaLivePlayerObserver
import com.hello.pet.media.live.widget.PetMediaLiveVideoView
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.cytavel.ads.ext.clickWithTrigger
import com.cytavel.adapter.compose.utils.DpUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.pet.config.PetConfigInstance
import com.makeramen.roundedimageview.RoundedImageView
import com.superluo.textbannerlibrary.TextBannerView
import java.io.ByteArrayOutputStream
import java.io.File

class PetLiveBlockFragmentNew : PetBaseBlockFragment(){

    /**
     * Render surface handed to the player in initView; it is destroyed together with the player in
     * onDestroyView.
     */
    private var playerView: PetMediaLiveVideoView? = null
    /**
     * Animated loading image shown while a stream starts; onFirstFrame and maintenance mode hide
     * it.
     */
    var ivLiveLoading: ImageView? = null
    /**
     * Overlay above the player that holds a last frame, a snapshot or the house cover image;
     * onFirstFrame hides it again.
     */
    var placeImageView: ImageView? = null
    /**
     * One slot shared by the eat-food tip and both empty-plate tips. Each show dismisses the
     * previous dialog first, so at most one of them is on screen, and feedDialogType records which
     * one it is.
     */
    private var feedDialog: HighlightPro? = null
    private var realShowFeedDialog = false
    private var hasFirstShowFeedDialog = false
    /**
     * Highlight tip that points at the subscribe button; it is dismissed on any page scroll-state
     * change, on subscribe and once the room reports subscribed.
     */
    var subscribeTipDialog: HighlightPro? = null
    /**
     * Assigned only in initChatAdapter at the end of onViewCreated. Reading it earlier, for
     * example from a sub-data callback, throws UninitializedPropertyAccessException.
     */
    private lateinit var petLiveChatAdapter: PetLiveChatAdapter

    /**
     * Created on first use; every feeding, empty-plate and subscribe tip decision goes through it.
     */
    private val livePresenter by lazy {
        PetLiveBlockPresenter()
    }

    /**
     * Which tip feedDialog holds: 1 eat-food, 2 empty plate, 3 stock up on food, 0 after the
     * stock-food tip is closed by a scroll. Dismissing a dialog elsewhere does not reset it.
     */
    private var feedDialogType = 0

    /**
     * Queue of entrance notices. The head is the notice being animated and is removed only when
     * its animation ends; new arrivals are appended at the tail.
     */
    private val enterNameList = mutableListOf<BlockChatMessageItemData>()

    /**
     * True while an entrance animation runs, so new arrivals only queue up instead of starting a
     * second animation.
     */
    private var isRunningEnterAnim = false

    // 顶部头像列表
    private fun applyStarPhotos(entity: MutableList<String>?) {
        // Without a context, neither the views nor the Glide requests can be created.
        if (context == null) return
        val llHeadView = view?.findViewById<LinearLayout>(R.id.ll_head_layout)
        // The row is cleared before the checks, so a null or empty list leaves it empty.
        llHeadView?.removeAllViews()
        if (entity != null && entity.isEmpty()) {
            return
        }
        val width = DpUtils.dpToPx(28f)
        val margin = DpUtils.dpToPx(4f)
        // A null list gives size 0 and nothing is added.
        val size = entity?.size ?: 0
        if (size > 0) {
            for (i in 0 until size) {
                // 最多展示4个头像
                if (i > 3) return
                // A null entry adds no avatar but still uses up one of the four indices.
                val photo = entity?.get(i)
                photo?.let {
                    val roundView = RoundedImageView(context)
                    val params = LinearLayout.LayoutParams(width, width)
                    // Each avatar after the first overlaps its left neighbour by 4dp. With six
                    // photos only four are drawn: 4 × 28dp − 3 × 4dp = 100dp wide in all.
                    if (i > 0) {
                        params.leftMargin = -margin
                    }
                    roundView.layoutParams = params
                    // The first avatar gets a thicker border in a different colour from the
                    // others.
                    if (i == 0) {
                        roundView.borderWidth = com.cytavel.ads.utils.DpUtils.dp2px(1.5f).toFloat()
                        roundView.borderColor = Color.parseColor("#FFFFE42C")
                    } else {
                        roundView.borderWidth = com.cytavel.ads.utils.DpUtils.dp2px(1f).toFloat()
                        roundView.borderColor = Color.parseColor("#FFCCCCCC")
                    }
                    roundView.cornerRadius = com.cytavel.ads.utils.DpUtils.dp2px(14f).toFloat()
                    // Lower z for later avatars keeps earlier ones drawn on top where they
                    // overlap.
                    roundView.translationZ = -i.toFloat()
                    // An empty URL loads the default photo directly instead of failing over to the
                    // error drawable.
                    val requestBuilder = if (TextUtils.isEmpty(photo)) {
                        Glide.with(context)
                            .load(R.drawable.pet_live_default_photo)
                    } else {
                        Glide.with(context)
                            .load(photo)
                    }
                    requestBuilder.asBitmap().dontAnimate()
                        .placeholder(R.drawable.pet_live_default_photo)
                        .error(R.drawable.pet_live_default_photo)
                        .into(roundView)
                    view?.findViewById<LinearLayout>(R.id.ll_head_layout)?.addView(roundView)
                }
            }
        }
    }

    /**
     * Factory used by registerBlockFragment: a new builder-made fragment that carries the block's
     * data map.
     */
    private fun newFragmentInstance(data: Map<String, Any>?): PetBaseBlockFragment {
        return PetLiveBlockFragmentBuilder
            .create()
            .also {
                it.mData = data
            }
    }

    private fun showTopSubscribeTip() {
        // When the presenter says no subscribe prompt is needed, any tip already shown is closed.
        if (!livePresenter.shouldSubscribe(fetchCurrentBlockData())) {
            subscribeTipDialog?.dismiss()
            return
        }
        // The tip points at the subscribe button, so it is shown only while that button is
        // visible; refreshData hides the button once the room is subscribed.
        if (view?.findViewById<LinearLayout>(R.id.tv_live_subscribe)?.visibility != View.VISIBLE) {
            return
        }
        // The old tip is dismissed before the new one replaces the reference, so no dialog is left
        // open without a handle.
        subscribeTipDialog?.dismiss()
        subscribeTipDialog = HighlightPro.with(mRootView)
            .setHighlightParameter(TopSubscribeTipParameterProvider)
            .enableHighlight(false)
            .interceptBackPressed(false)
            .setOnMaskViewClickCallback { }
            .setOnDismissCallback {
                // Dismissal is recorded in PetConfigInstance only when this block is the current
                // one and tabIndex is 1.
                if (currentBlockListPosition == position) {
                    if (tabIndex == 1) {
                        PetConfigInstance.setSubscribeTipShown(true)
                    }
                }
            }
        subscribeTipDialog?.show()
    }

    private fun showLiveLoading() {
        ivLiveLoading?.visibility = View.VISIBLE
        // The loading image is a GIF; DiskCacheStrategy.SOURCE caches the source data, so repeated
        // shows do not decode the resource again.
        Glide.with(context)
            .load(R.drawable.pet_live_loading_icon)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(ivLiveLoading)
    }

    private var snapshotBitmap: Bitmap? = null

    /**
     * Opens the send-message dialog with an optional frame from the stream. It is called with the
     * snapshot bitmap when playing and with null otherwise, from the comment button.
     */
    internal fun snapshotSendMsg(bitmap: Bitmap?) {
        Logger.log("信息流", "直播截屏--${bitmap != null}")
        // Kept so that sendChatMessage can write the picture to a file if the user chooses to
        // attach it.
        snapshotBitmap = bitmap
        val baos = ByteArrayOutputStream()
        // JPEG at quality 80; with a null bitmap the stream stays empty and is not used.
        snapshotBitmap?.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        if (bitmap != null) {
            Glide.with(context).load(baos.toByteArray())
                .asBitmap().dontAnimate()
                .into(object : ImageViewTarget<Bitmap>(placeImageView) {
                    // Left empty, so the view itself is not changed by this load.
                    override fun setResource(resource: Bitmap?) {
                    }

                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        super.onResourceReady(resource, glideAnimation)
                        // The bitmap decoded from the JPEG bytes replaces the raw snapshot, so an
                        // attached picture is the compressed version.
                        this@PetLiveBlockFragmentNew.snapshotBitmap = resource
                    }
                })
        }

        // The dialog opens even when bitmap is null; sending goes to sendChatMessage with the
        // user's text and picture choice.
        PetSendMessageDialog(requireActivity(), "", bitmap,
            object : ISendMessage {
                override fun onSendMessage(msg: String?, isSelectPicture: Boolean) {
                    sendChatMessage(msg, isSelectPicture)
                }
            }
        ).show()
    }


    /**
     * Puts a bitmap, compressed to JPEG quality 80, into the overlay image.
     */
    internal fun setLastFrameBitmap(bitmap: Bitmap?) {
        Logger.log("信息流", "截图是否为空---${bitmap != null}")
        if (bitmap != null) {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            Glide.with(context).load(baos.toByteArray())
                .asBitmap().dontAnimate()
                .into(placeImageView)
        }
        // The overlay becomes visible even for a null bitmap and then keeps whatever image it had
        // before.
        placeImageView?.visibility = View.VISIBLE
    }

    private fun changeLiveCamera() {
        // Without a data service no switch is tried.
        val dataService = blockDataService ?: return
        // With no block data the request uses an empty house id. A failed exchange is ignored: the
        // callback acts only on success.
        dataService.tryLoadLiveStream(fetchCurrentBlockData()?.catHouseId ?: "")
        { isExchangeSuccessful, streamLink ->
            if (isExchangeSuccessful) {
                // The report record is prepared for the new stream before playback of it begins.
                petUbtLiveInfo.resultCode = "19001"
                petUbtLiveInfo.errorMsg = ""
                petUbtLiveInfo.extraInfo = ""
                petUbtLiveInfo.streamIndex = fetchCurrentBlockData()?.streamIndex.toString()
                // While a stream is playing, the current frame is captured first.
                // ChangeLiveCameraBitmapCallback receives that frame together with the new link
                // and carries the switch on from there.
                if (isPlaying) {
                    snapshotCallBack = ChangeLiveCameraBitmapCallback(this, streamLink)
                    playerControl?.snapshot()
                } else {
                    // Not playing: this counts as a new session, so the report flag and both
                    // timestamps are reset before the new link starts.
                    hasBuryLiveUbt = false
                    petUbtLiveInfo.openTime = System.currentTimeMillis()
                    petUbtLiveInfo.startPlayTime = System.currentTimeMillis()
                    startPlayLive(streamLink)
                    Logger.log("直播信息", "切换流结果-${fetchCurrentBlockData()?.catHouseName}---${streamLink}")
                }
            }
        }
    }

    /**
     * Counts automatic stream switches since the last first frame, which sets it back to 0.
     * onError and the empty-link path in startPlayLive both raise it; only the empty-link path
     * checks it against 4.
     */
    private var errorChangeCameraCount = 0


    private fun initChatAdapter() {
        // The adapter starts with the room's current message list; newer messages are appended at
        // the end.
        petLiveChatAdapter = PetLiveChatAdapter(activity, blockRoomData?.messageList)
        petLiveChatAdapter.setCatHouseName(blockRoomData?.catHouseName)
        petLiveChatAdapter.setAdSource(mAdSource)
        (view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat))?.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.let {
            it.adapter = petLiveChatAdapter
            it.adapter?.notifyDataSetChanged()
        }
        // Tells the list which page of the block list it sits on; 0 when the position is unknown.
        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.positionInBlockList = position ?: 0
        // Starts scrolled to the newest message at the bottom.
        view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)?.scrollToPosition(petLiveChatAdapter.itemCount - 1)

        (view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat))?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The check runs only after scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A negative direction asks whether the list can still scroll up; only the
                    // sign matters, so -50 works like -1. False means the top is reached and older
                    // messages are loaded.
                    if (!view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)!!.canScrollVertically(-50)) {
                        // 已滑到顶部
                        loadHistoryMsgMore()
                    }
                }
            }
        })
    }

    /**  加载更多历史数据 */
    private fun loadHistoryMsgMore() {
        // Requests the next page of older messages for the current block.
        blockDataService?.loadMoreChatMessages(fetchCurrentBlockData()) { state, list ->
            activity?.runOnUiThread {
                if (state == PetLoadingState.SUCCESS) {
                    // Only a successful load inserts messages; on failure nothing changes.
                    petLiveChatAdapter.addHistoryMessages(list)
                }
            }
        }
    }

    internal fun refreshBlockData() {
        // On success the stored room data is replaced and the whole block redrawn; on failure the
        // old data stays.
        blockDataService?.refresh(fetchCurrentBlockData(), 0) { state, roomData ->
            if (state == PetLoadingState.SUCCESS) {
                blockRoomData = roomData
                refreshData(blockRoomData)
            }
        }
    }

    /**
     * Last error code handled in onError, used to skip repeats. onFirstFrame and startPlayLive set
     * it back to 0.
     */
    private var playErrorCode = 0
    /**
     * Created in initView and set to null in onDestroyView; every call goes through ?. so it does
     * nothing once the view is gone.
     */
    private var playerControl: PetMediaLivePlayer? = null
    /**
     * One slot for all snapshot requests: whoever calls snapshot() assigns it first, and
     * onSnapshot invokes the last assignment. If onSnapshot fires before any assignment, the
     * lateinit read throws.
     */
    private lateinit var snapshotCallBack: (Bitmap?) -> Unit

    /**
     * Set when a page scroll has already started this block, so one drag starts play at most once;
     * cleared when scrolling goes idle.
     */
    private var hasPreloadLive = false

    private fun showEatFoodTip() {
        // If the presenter does not allow feeding, the current feeding tip is closed and nothing
        // new is shown.
        if (!livePresenter.canFeed(fetchCurrentBlockData())) {
            feedDialog?.dismiss()
            return
        }
        feedDialog?.dismiss()
        // This local view is the tip layout; the fragment's own view is reached through this.view
        // below.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.pet_live_tip_eat_food_layout, null, false)
        feedDialog = HighlightPro.with(mRootView)
            .setHighlightParameter(EatFoodTipParameterProvider(view))
            .enableHighlight(false)
            .interceptBackPressed(false)
            .setOnMaskViewClickCallback(EatFoodTipClickCallback)
            .setOnDismissCallback(EatFoodTipDismissCallback)
        // Tapping the tip acts like the feed button, including its login and maintenance checks.
        view?.setOnClickListener {
            this.view?.findViewById<LinearLayout>(R.id.ll_feed)?.performClick()
        }

        feedDialog?.show()
        // The type is set here, but handleAllTipDialog may replace this tip right away with an
        // empty-plate one.
        feedDialogType = 1
        realShowFeedDialog = true
        Glide.with(context)
            .load(R.drawable.pet_live_eat_food_tip_big_icon)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(view.findViewById<ImageView>(R.id.iv_eat_gif))
    }

    /** 空盆提示 */
    private fun showEmptyTip(content: String?) {
        // Replaces whatever feeding tip is showing, because both kinds use the feedDialog slot.
        feedDialog?.dismiss()
        val view = LayoutInflater.from(context)
            .inflate(R.layout.pet_live_tip_empty_food_layout, null, false)
        // An empty content leaves the text from the layout as it is.
        if (!TextUtils.isEmpty(content)) {
            view?.findViewById<TextView>(R.id.pet_tip_tv_text)?.text = content
        }
        feedDialog = HighlightPro.with(mRootView)
            .setHighlightParameter(EmptyTipParameterProvider(view))
            .enableHighlight(false)
            .interceptBackPressed(false)
            .setOnMaskViewClickCallback(EmptyTipClickCallback)
            .setOnDismissCallback(EmptyTipDismissCallback)
        feedDialog?.show()
    }

    /**
     * Shows the tips in a fixed order, and each later one replaces the earlier one in feedDialog.
     * For example, if both the empty-plate and the stock-food checks pass, the stock-food tip is
     * the one left with type 3.
     */
    private fun handleAllTipDialog() {
        // Nothing is shown until the shared preference flag under this key is true.
        if (!SPHandle.getDefault(context).getBoolean("pet_live_gesture_scroll_guide_key")) {
            return
        }
        showEatFoodTip()
        if (livePresenter.shouldPromptEmptyPlate(fetchCurrentBlockData())) {
            showEmptyTip("盆里粮食不多啦~ 快给小猫咪投点吃的吧。")
            feedDialogType = 2
        }

        if (livePresenter.isStockFoodsNeeded(fetchCurrentBlockData())) {
            showEmptyTip("猫咪喜欢深夜出没呦~记得多屯些粮哈")
            feedDialogType = 3
        }

        // An empty-plate tip is closed again unless the house detail itself flags an empty plate;
        // feedDialogType stays 2 after this dismissal.
        if (fetchCurrentBlockData()?.catHouseDetail?.isPromptEmptyPlate != true) {
            if(feedDialogType == 2) {
                feedDialog?.dismiss()
            }
        }

        // The subscribe tip uses its own dialog slot, so it can show together with a feeding tip.
        showTopSubscribeTip()
    }

    private fun goCatDetailPage() {
        // Builds a deep link whose page parameter ends with an encoded "=" followed by the house
        // id; a missing id is appended as the text "null".
        val url = "petapp://app.example/bifrost?name=" +
                "AppPetWXSS&mrEnableKeepAlive=NO&appId=" +
                "YOUR_APP_ID&page=pages/cathouse/cathouse-index/cathouse-index?catHouseId%3D" +
                fetchCurrentBlockData()?.catHouseId
        WebStarter.from(context).setUrl(url).start()
    }

    override fun onBlockPageScrollStateChanged(state: Int) {
        super.onBlockPageScrollStateChanged(state)

        // Any change of scroll state, not just the start of a drag, closes the subscribe tip.
        subscribeTipDialog?.dismiss()
        if (feedDialogType == 3) {
            // A stock-food tip is closed once the room detail request calls back, whatever its
            // result; the result is only logged.
            blockDataService?.fetchRoomDetail(fetchCurrentBlockData()?.catHouseId ?: ""
            ) {
                Logger.log("信息流", "关闭屯粮提示====${it}")
                feedDialog?.dismiss()
                feedDialogType = 0
            }
        }
        // When scrolling settles, a block that began playing early but did not become the current
        // page is stopped here.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            hasPreloadLive = false
            if (isPlaying) {
                if (!isCurrentBlockPosition()) {
                    playerControl?.stopPlay()
                    isPlaying = false
                }
            }
        }
    }

    override fun onBlockPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onBlockPageScrolled(position, positionOffset, positionOffsetPixels)

        // Starts this block before its page settles. ViewPager2 reports the first visible page and
        // a fraction toward the next. If this block is page 5, dragging from page 4 gives position
        // 4 with offset 0.3, so the first branch starts it. While page 5 itself stays mostly in
        // view, an offset under 0.98 starts it through the second branch.
        if (!isPlaying && !hasPreloadLive) {
            if (this.position == (position + 1) && positionOffset > 0.001) {
                hasPreloadLive = true
                startPlayLive()
            } else if (this.position == position && positionOffset < 0.98) {
                hasPreloadLive = true
                startPlayLive()
            }
            // Audio is paused whenever this branch runs, so a block started early plays silently.
            // handleAudioMute in onResume and refreshData later sets the audio again from the mute
            // settings.
            playerControl?.pauseAudio()
        }
    }

    /**
     * Gives the feed manager a thumbnail: a snapshot of the stream when playing, or null so it has
     * no stale image.
     */
    private fun setShareImage() {
        if (isPlaying) {
            snapshotCallBack = { bitmap ->
                PetFeedManager.getInstance().setThumbnail(bitmap)
            }
            playerControl?.snapshot()
        } else {
            PetFeedManager.getInstance().setThumbnail(null)
        }
    }

    /**
     * True from onFirstFrame until an error, pause, maintenance stop or the scroll-idle stop; it
     * is not set when play is only requested.
     */
    private var isPlaying = false

    /**
     * Tracks the mute button state; handleAudioMute and the button click both change it together
     * with the player's audio.
     */
    private var isAudioOpen = true


    private fun sendChatMessage(msg: String?, isContainPicture: Boolean?) {
        val currentRoomInfo = fetchCurrentBlockData()
        var imagePath = ""
        // The picture is attached only when the user chose it and a snapshot exists; otherwise the
        // image path stays empty.
        if (isContainPicture == true && snapshotBitmap != null) {
            // The file name is the current time in milliseconds plus .jpg, inside the app's image
            // cache directory.
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            imagePath = FileUtils.getImageCacheDir(context) + fileName
            FileUtils.createFile(imagePath)
            val file = File(imagePath)
            FileUtils.saveBitmap(snapshotBitmap, file)
            imagePath = file.absolutePath
        }
        // With no block data the house id is empty. The callback also gets the local image path.
        blockDataService?.sendMessage(CatHouseSendMessageRequest().also {
            it.catHouseId = currentRoomInfo?.catHouseId ?: ""
            it.message = msg ?: ""
            it.imgPath = imagePath
            it.type = 2
        }, SendChatMessageCallback(imagePath, this))
    }

    private var isDestoryView = false

    /**
     * One record reused across play sessions. Fields are filled in as playback moves through
     * startPlayLive, onInfo, onFirstFrame, onError and onPause, and the whole record is sent with
     * PetLiveUbt.report.
     */
    var petUbtLiveInfo = PetLiveUbt.PetUbtLiveInfo()


    /**
     * True once the current session has been reported, so the first frame, an error, onPause and
     * onResume do not report it twice.
     */
    var hasBuryLiveUbt = false

    private fun handleAudioMute(blockRoomData: BlockRoomData?) {
        val isMute = blockRoomData?.catHouseDetail?.liteInfo?.isMuted ?: false
        // Either source can mute: the room's isMuted flag or the local preference key. Audio plays
        // only when both are off.
        if (isMute || SPHandle.getDefault(context).getBoolean("pet_live_audio_mute_key")) {
            view?.findViewById<ImageView>(R.id.iv_audio_control)
                ?.setImageResource(R.drawable.pet_live_audio_slice_icon)
            playerControl?.pauseAudio()
            isAudioOpen = false
        } else {
            isAudioOpen = true
            playerControl?.resumeAudio()
            view?.findViewById<ImageView>(R.id.iv_audio_control)
                ?.setImageResource(R.drawable.pet_live_audio_white_icon)
        }
    }

    private fun handleMaintainStatus() {
        Logger.log("运维", "猫屋状态---${fetchCurrentBlockData()?.isOperationShow}----${fetchCurrentBlockData()?.catHouseDetail?.operationShow}")
        // Under maintenance the cover image replaces the stream and playback stops. Otherwise the
        // maintenance overlay is hidden and, on the shown block, a stopped stream is restarted
        // behind the loading image.
        if (fetchCurrentBlockData()?.fetchIsOperateStatus() == true) {
            // The loading image is hidden, because no stream will start while the house is under
            // maintenance.
            ivLiveLoading?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_maintain_layout)?.visibility = View.VISIBLE
            // An empty cover URL leaves the overlay as it was, without making it visible.
            if (!TextUtils.isEmpty(fetchCurrentBlockData()?.catHouseDetail?.coverImage)) {
                Glide.with(context)
                    .load(fetchCurrentBlockData()?.catHouseDetail?.coverImage ?: "")
                    .into(placeImageView)
                placeImageView?.visibility = View.VISIBLE
            }
            // 隐藏音量和在看人数
            view?.findViewById<ImageView>(R.id.iv_audio_control)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_block_see_layout)?.visibility = View.GONE
            playerControl?.stopPlay()
            isPlaying = false
        } else {
            placeImageView?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_maintain_layout)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.iv_audio_control)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.ll_block_see_layout)?.visibility = View.VISIBLE
            // Off-screen blocks never start from here; onBlockPageScrolled and onResume handle
            // them.
            if (!isPlaying && isCurrentBlockPosition()) {
                showLiveLoading()
                startPlayLive()
                petUbtLiveInfo.openTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * The default link is read from the block data at call time, so a call without arguments plays
     * whatever link is stored now. It returns 2 when nothing is started, otherwise the player's
     * own result, or null without a player.
     */
    internal fun startPlayLive(liveUrl: String? = fetchCurrentBlockData()?.streamLink): Int? {
        // The link, start time and stream index are recorded before the checks, so a report from
        // the failure paths still carries them.
        petUbtLiveInfo.streamLink = liveUrl
        // 记录开始播放的时间戳
        petUbtLiveInfo.startPlayTime = System.currentTimeMillis()

        petUbtLiveInfo.streamIndex = fetchCurrentBlockData()?.streamIndex?.toString() ?: ""

        // No playback during maintenance; handleMaintainStatus shows the cover instead.
        if (fetchCurrentBlockData()?.fetchIsOperateStatus() == true) {
            return 2
        }
        // An empty link is recorded as a failure and reported on every try. It starts a stream
        // switch while the counter is below 4. If every new link is also empty, the calls go
        // changeLiveCamera, startPlayLive, counter 1, 2, 3, 4, and then stop, unless a first frame
        // resets the counter in between.
        if (TextUtils.isEmpty(liveUrl)) {
            petUbtLiveInfo.resultCode = "20000"
            petUbtLiveInfo.errorMsg = "直播地址空"
            if (errorChangeCameraCount < 4) {
                errorChangeCameraCount += 1
                changeLiveCamera()
            }
            PetLiveUbt.report(petUbtLiveInfo)
            return 2
        }
        // A new play starts with no error remembered, so its first failure is not taken for a repeat.
        playErrorCode = 0
        // The result is only logged and returned; isPlaying waits for onFirstFrame.
        val result = playerControl?.startLivePlay(liveUrl)
        Logger.log("运维信息流", "${fetchCurrentBlockData()?.catHouseName}--startPlayLive---播放结果-${result}")
        return result
    }

    override fun getContentViewId(): Int {
        return R.layout.pet_live_fragment_layout_new
    }


    /**
     * Block type id under which this fragment registers with the block system.
     */
    override fun registerBlockType(): Int {
        return 0
    }

    override fun registerBlockDesc(): String {
        return "猫屋直播的block fragment"
    }

    /**
     * Returns a new fragment for the given data instead of reusing this one.
     */
    override fun registerBlockFragment(data: Map<String, Any>): PetBaseBlockFragment {
        return newFragmentInstance(data)
    }

    /**
     * Nothing is written to outState, and the superclass implementation is not called.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared again in onResume.
        isDestoryView = true
        Logger.log("信息流", "生命周期---onDestroyView--${fetchCurrentBlockData()?.catHouseName}")
        Logger.log("block信息流", "PetLiveFragment---onDestroyView")
        playerControl?.let {
            // The player's own status is checked, so a player that has already stopped is not
            // stopped twice.
            if (it.isPlaying() == 1) {
                it.stopPlay()
            }
        }
        // The view is released before the player, then the reference is dropped so later ?. calls
        // do nothing.
        playerView?.onDestroy()
        playerControl?.onDestroy()
        playerControl?.let {
            playerControl = null
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.log("block信息流", "生命周期---onPause--${fetchCurrentBlockData()?.catHouseName}")
        // The player is stopped every time the fragment pauses, whether or not it is the current
        // block.
        val result = playerControl?.stopPlay()
        // 尚未上报本次播放的埋点时，在暂停时补报
        if (!hasBuryLiveUbt) {
            // A session that reached no error or success code by now is reported with the pause
            // code. Its stay time is measured from the last play start: started at 12000 ms and
            // paused at 20500 ms gives "8500".
            if (petUbtLiveInfo.resultCode == "0") {
                petUbtLiveInfo.resultCode = "19000"
            }
            petUbtLiveInfo.stayDuration = (System.currentTimeMillis() - petUbtLiveInfo.startPlayTime).toString()
            PetLiveUbt.report(petUbtLiveInfo)
        }
        // The next session starts unreported and with no open time; openCost stays 0 until
        // onResume or another start sets the open time again.
        hasBuryLiveUbt = false
        petUbtLiveInfo.openTime = 0L
        // onResume sees this flag and starts play again.
        isPlaying = false
        Logger.log("直播信息", "暂停猫屋--${fetchCurrentBlockData()?.catHouseName}---${result}")
    }

    override fun onStop() {
        super.onStop()
        // The stats banner stops rotating while the page is not visible; onResume starts it again.
        view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)?.stopViewAnimator()
        // Stops the room's live sub-data for this house; onResume subscribes again through
        // refreshRoomSubData.
        blockDataService?.unsubscribeRoom(fetchCurrentBlockData()?.catHouseId,
            fetchCurrentBlockData()?.type ?: 0)
        BlockDataMainService.onLifecycleChanged("stop")
    }

    override fun onResume() {
        super.onResume()
        // Everything below runs only for the current block, so neighbouring pages that are resumed
        // do not subscribe or play.
        if (!isCurrentBlockPosition()) {
            return
        }
        view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)?.startViewAnimator()
        // The open time restarts at each resume and feeds openCost in onFirstFrame.
        petUbtLiveInfo.openTime = System.currentTimeMillis()
        // 当前已埋点则不再重复埋点
        if (!hasBuryLiveUbt) {
            // A stream still playing at resume is reported at once, because no new first frame
            // will arrive for it.
            if (isPlaying) {
                PetLiveUbt.report(petUbtLiveInfo)
                hasBuryLiveUbt = true
            }
        }
        isDestoryView = false

        // The entrance background is hidden if no entrance animation is showing.
        if (view?.findViewById<LinearLayout>(R.id.ll_enter_live)?.visibility == View.GONE) {
            view?.findViewById<View>(R.id.pet_enter_bg)?.visibility = View.GONE
        }

        // Block data must be present here; a null value throws at the !!. The callback can run
        // many times while the room stays subscribed.
        blockDataService?.refreshRoomSubData(fetchCurrentBlockData()!!
        ) { subDataType, data ->
            if (context == null) return@refreshRoomSubData
            when (subDataType) {
                PetRoomSubDataType.USER_CHAT_DATA -> {
                    // Together with the cast below, only a non-null BlockChatMessageItemData goes
                    // on; null and other types are ignored.
                    if (data != null && data !is BlockChatMessageItemData) return@refreshRoomSubData
                    Logger.log("信息流", "追加消息信息${JSON.toJSONString(data)}")
                    val message = data as? BlockChatMessageItemData? ?: return@refreshRoomSubData
                    petLiveChatAdapter.addMessages(arrayListOf(message), false)
                    // Guards against scrolling to -1 when the adapter ends up empty.
                    if (petLiveChatAdapter.itemCount - 1 < 0) return@refreshRoomSubData
                    view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)!!
                        .scrollToPosition(petLiveChatAdapter.itemCount - 1)
                }
                PetRoomSubDataType.USER_CHAT_DATA_COMBINE -> {
                    if (data != null && data !is BlockChatMessageItemData) return@refreshRoomSubData
                    Logger.log("信息流", "合并消息信息${JSON.toJSONString(data)}")
                    val message = data as? BlockChatMessageItemData? ?: return@refreshRoomSubData
                    // Same as a plain chat message, except that addMessages gets true, so the
                    // adapter may combine it with what it already has.
                    petLiveChatAdapter.addMessages(arrayListOf(message), true)
                    if (petLiveChatAdapter.itemCount - 1 < 0) return@refreshRoomSubData
                    view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)!!
                        .scrollToPosition(petLiveChatAdapter.itemCount - 1)
                }
                PetRoomSubDataType.DATA_CHANGE -> {
                    if (data !is BlockRoomData) return@refreshRoomSubData
                    // 推荐曝光埋点
                    PetRecTraceManager.getRecTraceManager(mAdSource)?.liveViewExpose(data.streamIndex - 1)
                    PetRecTraceManager.getRecTraceManager(mAdSource)?.liveTrackExpose(position ?: 0,
                        data.catHouseDetail?.isCat.toString(), data.catHouseDetail?.plateWeight.toString(),
                        data.onlineNum, data.businessId)
                    // A room change replaces the stored data, redraws the block, resets the chat
                    // list and scrolls to the newest message; with no message list it scrolls to
                    // position 0.
                    blockRoomData = data
                    refreshData(blockRoomData)
                    petLiveChatAdapter.setMessages(blockRoomData?.messageList)
                    view?.findViewById<RecyclerviewAtViewPager2>(R.id.rv_chat)
                        ?.scrollToPosition((blockRoomData?.messageList?.size ?: 1) - 1)
                    Logger.log("信息流", "刷新数据${fetchCurrentBlockData()?.catHouseName}--data-change--${fetchCurrentBlockData()?.subscribe}")
                }
                PetRoomSubDataType.USER_ONOPEN -> {
                    if (data !is BlockChatMessageItemData) return@refreshRoomSubData
                    // The entrant is queued; only an idle animator starts a run, and a running one
                    // picks the entry up when it finishes.
                    enterNameList.add(data)
                    if (!isRunningEnterAnim) {
                        runEnterLiveAnim()
                    }
                    // The count shown is never below 1: an online count of 0 reads "1人在看".
                    if (data.onlineUser < 1) {
                        data.onlineUser = 1
                    }
                    Logger.log("在线人数", "tcp过来-USER_ONOPEN--${data.onlineUser}")
                    view?.findViewById<TextView>(R.id.tv_current_watch_count)?.text =
                        "${data.onlineUser}人在看"
                }
                PetRoomSubDataType.USER_OUTHOUSE -> {
                    if (data !is BlockChatMessageItemData) return@refreshRoomSubData
                    Logger.log("在线人数", "tcp过来-USER_OUTHOUSE--${data.onlineUser}")
                    if (data.onlineUser < 1) {
                        data.onlineUser = 1
                    }
                    view?.findViewById<TextView>(R.id.tv_current_watch_count)?.text =
                        "${data.onlineUser}人在看"
                }
                PetRoomSubDataType.USER_EMPTYPLATE -> {
                    if (data !is BlockChatMessageItemData) return@refreshRoomSubData

                    // A flagged empty plate is written into the house detail first, so the later
                    // check in handleAllTipDialog also sees it.
                    if (data.isPromptEmptyPlate) {
                        fetchCurrentBlockData()?.catHouseDetail?.isPromptEmptyPlate = true
                        if (livePresenter.shouldPromptEmptyPlate(fetchCurrentBlockData())) {
                            showEmptyTip("盆里粮食不多啦~ 快给小猫咪投点吃的吧。")
                            feedDialogType = 2
                        }
                    } else {
                        // When the plate is no longer flagged, only an empty-plate tip is closed;
                        // other feeding tips stay, and feedDialogType is not reset.
                        if (feedDialogType == 2) {
                            feedDialog?.dismiss()
                        }
                    }
                }
                else -> {
                }
            }
        }
        Logger.log("运维", "播放${fetchCurrentBlockData()?.catHouseName}状态--${isPlaying}---${fetchCurrentBlockData()?.fetchIsOperateStatus() != true}")
        // Starts the stream on resume unless it is already playing or the house is under
        // maintenance.
        if (!isPlaying && fetchCurrentBlockData()?.fetchIsOperateStatus() != true) {
            showLiveLoading()
            startPlayLive()
            petUbtLiveInfo.openTime = System.currentTimeMillis()
        }
        Logger.log(
            "直播信息",
            "onResume-${fetchCurrentBlockData()?.catHouseName}-播放视频结果-----${fetchCurrentBlockData()?.streamLink}"
        )

        // Sets the player's audio and the mute icon again, which may also unmute a block that
        // started silently during a scroll.
        handleAudioMute(fetchCurrentBlockData())
    }

    /**
     * 数据如何更新
     */
    override fun refreshData(roomData: BlockRoomData?) {

        // Only logged.
        val feedCount = roomData?.feedDynamicData?.preferCount
        Logger.log("media", "like count = ${feedCount}")

        view?.findViewById<TextView>(R.id.tv_cat_house_name)?.text = roomData?.catHouseName

        // The house detail count wins, then the room's onlineNum, then 0. With no detail and
        // onlineNum 0 the label reads "1人在看".
        val personCount = roomData?.catHouseDetail?.onlineUser ?: roomData?.onlineNum ?: 0
        Logger.log("在线人数", "${roomData?.catHouseName}在线人数----${roomData?.catHouseDetail?.onlineUser}----${roomData?.onlineNum}")
        // 在线人数至少显示1
        view?.findViewById<TextView>(R.id.tv_current_watch_count)?.text =
            "${if (personCount < 1) 1 else personCount}人在看"

        // The stats banner is shown only when the house has subscribers; with 0 subscribers its
        // visibility is left as it was. Its texts are set only when a house detail exists.
        if ((roomData?.catHouseSubscribeCount ?: 0) > 0) {
            view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)?.visibility = View.VISIBLE
            if (roomData?.catHouseDetail != null) {
                view?.findViewById<TextBannerView>(R.id.tv_subscribe_count)
                    ?.setDatas(arrayListOf("今日投喂${roomData.catHouseDetail?.todayFeedCount ?: 0}克",
                        "猫咪出现${roomData.catHouseDetail?.todayShowCount ?: 0}次",
                        "今日${roomData.catHouseDetail?.todayFeedUserCount ?: 0}人投喂",
                        "${roomData.catHouseSubscribeCount}人订阅"))
            }
        }
        // A subscribed room hides the subscribe button, and its tip with it.
        if (roomData?.subscribe == true) {
            view?.findViewById<LinearLayout>(R.id.tv_live_subscribe)?.visibility = View.GONE
            subscribeTipDialog?.dismiss()
        } else {
            view?.findViewById<LinearLayout>(R.id.tv_live_subscribe)?.visibility = View.VISIBLE
        }

        // These run last and in this order. handleAllTipDialog needs the subscribe button state
        // set above, and handleMaintainStatus may stop the stream or start it for the current
        // block.
        applyStarPhotos(roomData?.avatarList)
        handleAudioMute(roomData)
        handleAllTipDialog()
        handleMaintainStatus()
    }

    override fun onTopTabChangePageSelect(pageSelectedIndex: Int) {
        super.onTopTabChangePageSelect(pageSelectedIndex)
        Logger.log("信息流", "直播里监听tab的切换-${currentTabPosition}--${fetchCurrentBlockData()?.catHouseName}")
        // Tips are checked again only when the top tab at index 0 is selected.
        if (pageSelectedIndex == 0) {
            handleAllTipDialog()
        }
    }

    private fun runEnterLiveAnim() {
        // Without both views the queue is left untouched and isRunningEnterAnim stays false, so
        // the next arrival tries again.
        if (view?.findViewById<View>(R.id.ll_enter_live) == null
            || view?.findViewById<View>(R.id.tv_enter_name) == null
        ) {
            return
        }
        // The caller must make sure the queue is not empty.
        val data = enterNameList[0]
        val enterNameStr: String? = data.nickname
        val userId = data.userId
        val shareInfo = SPHandle.getInstance(context, "sp_miaowa_shareinfo")
        val miaowaId = shareInfo?.getString("key_miaowa_id") ?: ""
        // Once any entrance animation has been shown, an entry whose userId matches the stored id
        // is dropped without animation and the next entry is tried.
        if (PetConfigInstance.isEnterAnimShown() && userId == miaowaId) {
            enterNameList.removeAt(0)
            if (enterNameList.size > 0) {
                runEnterLiveAnim()
            }
            return
        }
        isRunningEnterAnim = true
        view?.findViewById<TextView>(R.id.tv_enter_name)?.text = enterNameStr

        view?.findViewById<LinearLayout>(R.id.ll_enter_live)?.visibility = View.VISIBLE
        val requireView = requireView()
        val enterLiveRoom = requireView.findViewById<LinearLayout>(R.id.ll_enter_live)
        // Slides in from just past the left edge. If the bar has never been laid out its width is
        // 0, so it is measured without limits: a measured width of 200px starts it at -240px.
        var translateX = enterLiveRoom.width + 40f
        if (enterLiveRoom.width == 0) {
            enterLiveRoom.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            translateX = enterLiveRoom.measuredWidth + 40f
        }
        view?.findViewById<View>(R.id.pet_enter_bg)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(enterLiveRoom, "translationX", -translateX, 0f)
            .setDuration(800).start()

        // Recorded after the first animation that actually runs; the self check above depends on
        // it.
        PetConfigInstance.setEnterAnimShown(true)

        // 2.5秒后开始消失
        view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.postDelayed({
            val enterLiveView = view?.findViewById<LinearLayout>(R.id.ll_enter_live) ?: return@postDelayed
            ObjectAnimator.ofFloat(enterLiveView, "translationX", 0f,
                -ScreenUtils.getScreenWidth(context).toFloat()).setDuration(500).start()
            //在动画结束后，重置界面状态
            view?.findViewById<LinearLayout>(R.id.ll_enter_live)!!.postDelayed(
                {
                    view?.findViewById<LinearLayout>(R.id.ll_enter_live)?.visibility =
                        View.GONE
                    view?.findViewById<View>(R.id.pet_enter_bg)?.visibility = View.GONE
                    isRunningEnterAnim = false
                    // The head is still the animated entry, because new arrivals are only ever
                    // appended at the tail.
                    enterNameList.removeAt(0)
                    if (enterNameList.size > 0) {
                        runEnterLiveAnim()
                    }
                }, 500)
        }, 2500)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("信息流", "生命周期---onDestroy${fetchCurrentBlockData()?.catHouseName}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("信息流", "生命周期---onViewCreated--${fetchCurrentBlockData()?.catHouseName}")

        Logger.log("信息流", "设置高度的tablayout 高度---${PetTabConfigConstants.getTabLayoutHeight()}")

        // The first draw uses whatever block data the fragment already has; later changes arrive
        // through refreshData.
        refreshData(fetchCurrentBlockData())

        // The report record starts with the house name, id, action "play" and result code "0",
        // which onPause treats as not yet finished.
        if (fetchCurrentBlockData() != null) {
            petUbtLiveInfo.catHouseName = fetchCurrentBlockData()?.catHouseName
            petUbtLiveInfo.resultCode = "0"
            petUbtLiveInfo.catHouseId = fetchCurrentBlockData()?.catHouseId
            petUbtLiveInfo.action = "play"
        }

        // 评论
        view.findViewById<TextView>(R.id.tv_comment)?.clickWithTrigger {
            PetUbt.trackClickHash(
                PetClickEvent("miaowa_comment", "miaowa_homepage"),
                hashMapOf("blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                    "blockType" to fetchCurrentBlockData()?.type.toString()))
            // Commenting, feeding, sharing and subscribing all need a login; a logged-out user is
            // sent to the login route instead.
            val isLogin = HelloRouter.getService(IAccountService::class.java)?.isLogin() == true
            if (!isLogin) {
                HelloRouter.navigate(activity, "/user/login")
                return@clickWithTrigger
            }
            // While playing, the send dialog opens only when the snapshot arrives, with that
            // frame; otherwise it opens at once without a picture.
            if (isPlaying) {
                snapshotCallBack = { bitmap ->
                    snapshotSendMsg(bitmap)
                }
                playerControl?.snapshot()
            } else {
                snapshotSendMsg(null)
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_enter_cat_house)?.clickWithTrigger {
            PetUbt.trackClickHash(
                PetClickEvent("miaowa_entertheroom", "miaowa_homepage"),
                hashMapOf("blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                    "blockType" to fetchCurrentBlockData()?.type.toString()))
            PetRecTraceManager.getRecTraceManager(mAdSource)?.inHouseTrackClick()
            goCatDetailPage()
        }
        view.findViewById<LinearLayout>(R.id.ll_feed)?.clickWithTrigger {
            PetUbt.trackClickHash(
                PetClickEvent("miaowa_feeding", "miaowa_homepage"),
                hashMapOf("blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                    "blockType" to fetchCurrentBlockData()?.type.toString()))
            PetRecTraceManager.getRecTraceManager(mAdSource)?.feedTrackClick()
            val isLogin = HelloRouter.getService(IAccountService::class.java)?.isLogin() == true
            if (!isLogin) {
                HelloRouter.navigate(activity, "/user/login")
                return@clickWithTrigger
            }
            // Under maintenance feeding is blocked with a message, after the click has already
            // been tracked.
            if (fetchCurrentBlockData()?.fetchIsOperateStatus() == true) {
                showMessage("当前猫屋正在维护中，暂不可投喂!")
                return@clickWithTrigger
            }
            // A successful feeding subscribes a house for a user with no subscription yet, then
            // refreshes the block data.
            PetFeedManager.getInstance().setResultCallback(FeedStatusCallback(this))
            val coverImage = fetchCurrentBlockData()?.catHouseDetail?.coverImage ?: ""
            PetFeedManager.getInstance().setCoverUrl(coverImage)
            // Gives the feed manager a thumbnail before the feeding screen opens.
            setShareImage()
            PetFeedManager.getInstance().enterFeed(activity, fetchCurrentBlockData())
        }

        view.findViewById<LinearLayout>(R.id.ll_share_earn_money)?.clickWithTrigger {
            PetUbt.trackClickHash(
                PetClickEvent("miaowa_share", "miaowa_homepage"),
                hashMapOf("blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                    "blockType" to fetchCurrentBlockData()?.type.toString()))
            val isLogin = HelloRouter.getService(IAccountService::class.java)?.isLogin() == true
            if (!isLogin) {
                HelloRouter.navigate(activity, "/user/login")
                return@clickWithTrigger
            }
            val coverImage = fetchCurrentBlockData()?.catHouseDetail?.coverImage ?: ""
            PetFeedManager.getInstance().setCoverUrl(coverImage)
            setShareImage()
            PetFeedManager.getInstance().openShareAlert(activity, fetchCurrentBlockData())
        }
        // 换视角
        view.findViewById<LinearLayout>(R.id.ll_change_camera)?.clickWithTrigger {
            // The maintenance check comes before tracking here, so blocked taps are not counted as
            // camera changes.
            if (fetchCurrentBlockData()?.fetchIsOperateStatus() == true) {
                showMessage("当前猫屋正在维护中，暂不可切换视角!")
                return@clickWithTrigger
            }
            PetUbt.trackClickHash(
                PetClickEvent("miaowa_changecamera", "miaowa_homepage"),
                hashMapOf("blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                    "blockType" to fetchCurrentBlockData()?.type.toString()))
            // With no block data the stream index is sent as 1.
            PetRecTraceManager.getRecTraceManager(mAdSource)?.cameraTrackClick(fetchCurrentBlockData()?.streamIndex ?: 1)
            changeLiveCamera()
        }

        view.findViewById<LinearLayout>(R.id.ll_live_head_view)?.clickWithTrigger {
            PetUbt.trackClickHash(
                PetClickEvent("miaowa_toppic", "miaowa_homepage"),
                hashMapOf("blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                    "blockType" to fetchCurrentBlockData()?.type.toString()))
            goCatDetailPage()
        }
        view.findViewById<LinearLayout>(R.id.ll_cat_name)?.clickWithTrigger {
            // Tapping the name does the same as tapping the header.
            this.view?.findViewById<LinearLayout>(R.id.ll_live_head_view)?.performClick()
        }

        view.findViewById<LinearLayout>(R.id.tv_live_subscribe)?.clickWithTrigger {
            Logger.log("信息流", "点击订阅--")
            PetUbt.trackClickHash(
                PetClickEvent("miaowa_subscribe", "miaowa_homepage"),
                hashMapOf("blockId" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                    "blockType" to fetchCurrentBlockData()?.type.toString()))
            subscribeTipDialog?.dismiss()
            // 先判断是否有登陆
            val isLogin = HelloRouter.getService(IAccountService::class.java)
                ?.isLogin() == true
            if (!isLogin) {
                HelloRouter.navigate(activity, "/user/login")
                return@clickWithTrigger
            }
            // The result callback refreshes the block, which hides the subscribe button once the
            // room reports subscribed.
            blockDataService?.fetchBlockInfo(fetchCurrentBlockData()?.catHouseId ?: "", UnsubscribeResultCallback(this))
        }

        view.findViewById<ImageView>(R.id.iv_audio_control)?.clickWithTrigger {
            if (isAudioOpen) {
                isAudioOpen = false
                playerControl?.pauseAudio()
                this.view?.findViewById<ImageView>(R.id.iv_audio_control)
                    ?.setImageResource(R.drawable.pet_live_audio_slice_icon)
                // The choice goes to the backend; the room detail reports it back (liteInfo.isMuted).
                blockDataService?.setAutoRefresh(true) { }
            } else {
                isAudioOpen = true
                playerControl?.resumeAudio()
                this.view?.findViewById<ImageView>(R.id.iv_audio_control)
                    ?.setImageResource(R.drawable.pet_live_audio_white_icon)
                blockDataService?.setAutoRefresh(false) { }
            }
        }
        initChatAdapter()
    }


    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        // The views are looked up here because the player set up below needs the render view.
        playerView = rootView?.findViewById(R.id.pet_txc_player_view)
        ivLiveLoading = rootView?.findViewById(R.id.iv_pet_live_loading)
        placeImageView = rootView?.findViewById(R.id.iv_pet_live_snapshot)
        playerControl = PetMediaLivePlayerBuilder.createPlayer(activity)
        // 切换直播时不清除最后一帧画面
        playerControl?.setProperty("kV2ClearLastImage", false)
        // The player gets the house name as its name.
        playerControl?.setProperty("playerName", fetchCurrentBlockData()?.catHouseName)
        playerControl?.setRenderView(playerView)
        playerControl?.setCacheParams(1F, 1F)
        // The player's productor goes into every report.
        petUbtLiveInfo.productor = playerControl?.productor
        Log.d("player", "media player productor = ${playerControl?.productor}")
        playerControl?.setObserver(
            PetLivePlayerObserverNew(fetchCurrentBlockData(), delegate = object : PetMediaLivePlayerObserver() {

                override fun onFirstFrame(
                    player: PetMediaLivePlayer?,
                    isFirstFrame: Boolean,
                    extraInfo: Bundle?,
                ) {
                    // 播放成功后重置切换流的次数
                    errorChangeCameraCount = 0
                    // Timing is measured only for the true first frame. With the play start at
                    // 1000 ms and the first frame at 1800 ms, firstFrameCost is "800". The
                    // info-based cost is set only after onInfo has run, and openCost is 0 when no
                    // open time was set.
                    if (isFirstFrame) {
                        // 第一帧播放的耗时
                        petUbtLiveInfo.firstFrameCost = "${System.currentTimeMillis() - petUbtLiveInfo.startPlayTime}"
                        if (petUbtLiveInfo.infoTime > 0L) {
                            petUbtLiveInfo.firstFrameInfoCost = "${System.currentTimeMillis() - petUbtLiveInfo.infoTime}"
                        }
                        // 开启直播到第一帧的耗时
                        petUbtLiveInfo.openCost = "${if (petUbtLiveInfo.openTime > 0L) {
                            System.currentTimeMillis() - petUbtLiveInfo.openTime
                        } else {
                            0
                        }}"
                        // The success report goes out only for the current block and only once per
                        // session; an off-screen start is reported later, from onResume.
                        if (!hasBuryLiveUbt && isCurrentBlockPosition()) {
                            petUbtLiveInfo.resultCode = "0"
                            PetLiveUbt.report(petUbtLiveInfo)
                            hasBuryLiveUbt = true
                        }
                    }
                    // Any frame event marks the stream as playing and clears the error to skip, so
                    // the next error is handled again.
                    isPlaying = true
                    playErrorCode = 0
                    // Nothing to hide if neither overlay is visible.
                    if (ivLiveLoading?.visibility != View.VISIBLE &&
                        placeImageView?.visibility != View.VISIBLE
                    ) {
                        return
                    }
                    Logger.log("信息流",
                        "第一次播放标志---${fetchCurrentBlockData()?.catHouseName}")

                    ivLiveLoading?.visibility = View.GONE
                    placeImageView?.visibility = View.GONE
                }

                override fun onSnapshot(player: PetMediaLivePlayer?, bmp: Bitmap?) {
                    // Passes the frame to the last snapshot requester; see snapshotCallBack.
                    snapshotCallBack.invoke(bmp)
                }

                override fun onInfo(player: PetMediaLivePlayer?, extraInfo: Bundle?) {
                    super.onInfo(player, extraInfo)
                    // Marks when the player first reported info. Preparation cost is measured from
                    // the play start: started at 2000 ms with info at 2300 ms gives "300".
                    petUbtLiveInfo.infoTime = System.currentTimeMillis()
                    petUbtLiveInfo.prepareCost = "${System.currentTimeMillis() - petUbtLiveInfo.startPlayTime}"
                }

                override fun onEnd(player: PetMediaLivePlayer?, extraInfo: Bundle?) {
                    super.onEnd(player, extraInfo)
                }

                override fun onError(
                    player: PetMediaLivePlayer?,
                    errorCode: Int,
                    errorMsg: String?,
                    extraInfo: Bundle?,
                ) {
                    Log.d("pet",
                        "media player error ${player}, code ${errorCode}, msg = ${errorMsg}, extrainfo ${extraInfo}")
                    // A repeated error with the same code is ignored until onFirstFrame or a new
                    // startPlayLive sets playErrorCode back to 0. A failure the player reports
                    // several times therefore leads to one report and one stream switch.
                    if (playErrorCode == errorCode) return
                    playErrorCode = errorCode
                    // This code takes its own path: it calls createHevcSupportMarker and shows a
                    // message, and it never leads to a stream switch.
                    if (errorCode == -2304) {
                        PetLivePlayerConfig.createHevcSupportMarker()
                        showMessage("当前设备不支持解码")
                    }
                    // The error is always written into the report record, even when it is not
                    // sent.
                    petUbtLiveInfo.errorMsg = errorMsg
                    petUbtLiveInfo.resultCode = errorCode.toString()
                    petUbtLiveInfo.extraInfo = JSON.toJSONString(extraInfo)
                    isPlaying = false
                    // Only the current, still unreported block reports, stops and switches
                    // streams; an off-screen block just marks itself as not playing.
                    if (isCurrentBlockPosition() && !hasBuryLiveUbt) {
                        hasBuryLiveUbt = true
                        PetLiveUbt.report(petUbtLiveInfo)
                        playerControl?.stopPlay()
                        // 设备不支持解码时不再切换流
                        if (errorCode == -2304) return
                        // 报错后自动切换流
                        errorChangeCameraCount += 1
                        changeLiveCamera()
                    }
                }

                override fun onVideoFrame(
                    player: PetMediaLivePlayer?,
                    videoFrame: PetMediaLiveDef.PetLiveVideoFrame?,
                ) {
                    super.onVideoFrame(player, videoFrame)
                    // Each frame's size and data reference are only logged.
                    Logger.log("视频帧", "${videoFrame?.height}--${videoFrame?.width}--${videoFrame?.data}")
                }
            }).playerObserver
        )
        // The loading image is shown from the start unless the house is under maintenance, where
        // the cover is shown instead.
        if (fetchCurrentBlockData()?.fetchIsOperateStatus() != true) {
            showLiveLoading()
        }
        Logger.log("信息流", "生命周期---onCreateView--${fetchCurrentBlockData()?.catHouseName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("live", "PetLiveBlockFragmentNew")
        Logger.log("信息流", "生命周期---onCreate----${fetchCurrentBlockData()?.catHouseName}")
    }

}

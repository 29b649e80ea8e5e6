/*
 * Shows one picture post as a full-screen block: a horizontally paged list of images that moves to
 * the next image every three seconds, with one progress bar per image, plus the author, text,
 * location, cat labels and like, comment, share and follow controls. Data reaches initRefreshData,
 * either from the block data service or from a refresh callback, and passes through
 * refreshDataHandle into detailDataHandle, which fills each view in turn. One infinite
 * ValueAnimator, kept in mAnimator, fills the bars and, on each repeat, moves to the next image.
 * Taps, the comment dialog and lifecycle callbacks pause, resume or cancel it. Like, comment and
 * share taps set a pending flag before running, so when login is required the login observer can
 * replay the action after a short delay.
 */
package com.hello.pet.livefeed.fragment.block

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hello.pet.R
import com.hello.pet.livefeed.PetLiveTabServiceInstance
import com.hello.pet.livefeed.activity.PetBlockImageActivity
import com.hello.pet.livefeed.adapter.PetPictureBlockAdapter
import com.hello.pet.livefeed.dataservice.model.BlockRoomData
import com.hello.pet.livefeed.dataservice.model.PetUserFeedDetail
import com.hello.pet.livefeed.dataservice.model.UserFeedDynamicData
import com.hello.pet.livefeed.feed.PetFeedManager
import com.hello.pet.livefeed.repo.model.PetBlockDynamicViewModel
import com.hello.pet.livefeed.repo.response.PetBlockFeedCatLabelEntity
import com.hello.pet.livefeed.utils.PetBlockEvent
import com.hello.pet.livefeed.utils.PetBlockUIHelper
import com.hello.pet.livefeed.utils.PetBlockUtils
import com.hello.pet.livefeed.utils.setOnSingleClickListener
import com.hello.pet.livefeed.widget.PetPicBlockInterceptTouchListener
import com.hello.pet.support.alert.wukong.PetFeedDynamicShareAlert
import com.hello.pet.support.alert.wukong.model.DynamicShareData
import com.hello.pet.support.share.PetSharePreload
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehicle.ui.utils.dp2px
import kotlinx.android.synthetic.main.pet_block_picture_fragment.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also serves as the comment dialog's listener, so onShow, onDismiss and the comment callbacks
 * below keep the pager, the playback and the local comment count in step with the dialog.
 */
class PetPictureBlockFragment : PetBaseBlockFragment(), PetBlockCommentDialogFragment.DialogCommentListener {

    /**
     * Height in pixels from PetBlockUtils.getDynamicHeight, set in initView; the current image
     * grows to this height while the comment dialog is open, and it is subtracted when sizing that
     * dialog.
     */
    private var mDynamicHeight = 0
    /**
     * Read by the custom LinearLayoutManager in initRecycle on each scroll query; onShow sets it
     * false so the images cannot be swiped under the comment dialog, and onDismiss sets it back.
     */
    private var canScrollHorizontally = true//是否可以滚动
    /**
     * While true, onResume leaves the paused animation paused.
     */
    private var isShowDialog = false//是否展示弹窗
    /**
     * Each of these three flags is set just before its handler runs and cleared only inside the
     * handler's runWithLogin block, so a flag still true marks an action waiting for login;
     * continueHandle replays it, and the login observer clears all three on cancel or failure.
     */
    internal var isLikeClick = false//点赞点击，用于登录回调判断,只有在主动点击后才走回调
    internal var isCommentClick = false//同上
    internal var isShareClick = false//同上
    internal var isHide = false//是否隐藏
    /**
     * Cached post detail and counts from the latest refresh; click handlers and dialogs read them,
     * and the like and comment handlers change the counts in place before redrawing.
     */
    internal var mDetailData: PetUserFeedDetail? = null
    internal var mFeedDynamicData: UserFeedDynamicData? = null
    /**
     * Shared by playback, the tap handlers, the cat labels and the dialog resize; setProgress and
     * the animator's repeat handler are where it changes during playback.
     */
    var currIndex = 0 //当前展示图片的index，就是当前播放第几个
    private var currProgress = 0//当前进度
    /**
     * Milliseconds per image; also the animator's value range and every progress bar's max, so a
     * bar's progress reads directly as the time already spent on that image.
     */
    private val maxProgress = (3 * 1000) //播放一张图片展示的时间
    /**
     * Created once in startPlayPicture; recycle cancels it and sets it to null so a rebuilt view
     * gets a new one.
     */
    var mAnimator: ValueAnimator? = null  //动画
    var picAdapter: PetPictureBlockAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    var snapHelper: SnapHelper? = null
    /**
     * Recorded when the current image grows for the dialog, so animationScaleInOut can shrink it
     * back to this height.
     */
    private var mSrcItemHeight = 0 //缩放前item的高度
    private var mSrcLineHeight = 0
    private var mBlockRoomData: BlockRoomData? = null
    private lateinit var loginObserver: IAccountService.Observer
    internal val viewModel: PetBlockDynamicViewModel by lazy {
        ViewModelProvider(this).get(PetBlockDynamicViewModel::class.java)
    }
    /**
     * Holds one bar per picture when the post has more than one picture and is empty otherwise;
     * list indices equal picture positions, which setProgress and the repeat handler rely on.
     */
    var progressBars: ArrayList<ProgressBar> = arrayListOf() //进度条管理，同一处理进度条
    /**
     * Filled in refreshDataHandle and sent with each click tracking call, together with
     * blockTypePair.
     */
    private var blockIdPair: Pair<String, String> = Pair("blockId", "")//用于UBT埋点上报
    private var blockTypePair: Pair<String, String> = Pair("blockType", "")//用于UBT埋点上报
    /**
     * Key for the follow event registration in initListener, released with the same key in
     * recycle; it is taken once when the fragment object is built.
     */
    private var mActionId = System.nanoTime().toString()
    private var eventCollection = PetBlockEvent.PetCircleEventCollection()//关注事件

    companion object {
        // Hands the block data over by setting mData on the fragment directly; the Bundle it
        // attaches stays empty.
        fun newInstance(map: Map<String, Any>): PetBaseBlockFragment {
            val args = Bundle()
            val fragment = PetPictureBlockFragment()
            fragment.arguments = args
            fragment.mData = map
            return fragment
        }
    }

    override fun getContentViewId(): Int = R.layout.pet_block_picture_fragment

    override fun registerBlockType(): Int {
        return 2
    }

    override fun registerBlockDesc(): String {
        return ""
    }

    /**
     * A fragment already added to a host is not reused for another block, so a new instance is
     * made; one not yet added simply takes the new data.
     */
    override fun registerBlockFragment(map: Map<String, Any>): PetBaseBlockFragment {
        return if (isAdded) {
            newInstance(map)
        } else {
            mData = map
            this
        }
    }

    /**
     * Starts the loading GIF, then tries the already fetched block data with isOnResume false, so
     * missing data leaves the loading view up instead of showing the no network view, and finally
     * wires the listeners.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        mDynamicHeight = PetBlockUtils.getDynamicHeight(context)
        context?.let {
            Glide.with(it).load(R.drawable.pet_live_loading_icon).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mRootView.iv_loading)
        }
        initRefreshData(fetchCurrentBlockData(), false)
        initListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept in a field so recycle can unregister the same instance it registered here.
        loginObserver = object : IAccountService.Observer {
            // Cancel and failure drop every pending action, so a later login does not replay a tap
            // the user gave up on.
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

            // Reinitialises the data service for the new account, then replays whichever pending
            // action flag is still set.
            override fun onLoginSuccess() {
                val blockDataService = this@PetPictureBlockFragment.blockDataService
                blockDataService?.init(requireContext())
                continueHandle()
            }

            override fun onLogout() {
                val blockDataService = this@PetPictureBlockFragment.blockDataService
                blockDataService?.init(requireContext())
            }
        }
        accountService?.registerObserver(loginObserver)
    }


    /**
     * Does nothing when the data or its feed detail is null; otherwise renders the detail together
     * with the dynamic counts, which may be null.
     */
    override fun refreshData(blockRoomData: BlockRoomData?) {
        blockRoomData?.feedDetail?.let {
            refreshDataHandle(it, blockRoomData.feedDynamicData)
        }
    }

    /**
     * Used as the share image; gives an empty string when the post has no pictures.
     */
    private fun getFirstImageUrl(): String {
        val size = mDetailData?.picture?.size ?: 0
        return if (size > 0) {
            mDetailData?.picture?.get(0)?.url.toString()
        } else {
            ""
        }
    }

    /**
     * Passes isOnResume true, so if the refresh again yields no feed detail the no network view
     * returns.
     */
    override fun noNetRetry() {
        showLoadingView()
        hideNoNetView()
        refreshPageData(true)
    }

    /**
     * Hides the pager and the loading views and shows the no network view; the text and operation
     * areas are left as they were.
     */
    private fun errorHandle(){
        Logger.log("", "")
        mRootView.rv_pic.visibility = View.GONE
        mRootView.iv_loading.visibility = View.GONE
        hideLoadingView()
        showNoNetView()
    }

    /**
     * The refreshed data is applied on the main thread through lifecycleScope, with the same
     * isOnResume choice passed on to initRefreshData.
     */
    private fun refreshPageData(isOnResume: Boolean) {
        val blockDataService = this@PetPictureBlockFragment.blockDataService
        blockDataService?.refresh(mBlockRoomData) { _, data ->
            lifecycleScope.launch(Dispatchers.Main) {
                initRefreshData(data, isOnResume)
            }
        }
    }


    /**
     * The data is stored even when it has no feed detail, because refreshPageData later refreshes
     * from mBlockRoomData; missing detail turns into the error view only on resume or retry paths.
     */
    internal fun initRefreshData(blockRoomData: BlockRoomData?, isOnResume: Boolean) {
        mBlockRoomData = blockRoomData
        if (blockRoomData?.feedDetail == null) {
            if (isOnResume) {
                errorHandle()
            }
            return
        }
        refreshData(blockRoomData)
    }

    /**
     * Records a page view and a like exposure for the post, replaces the cached detail and counts,
     * rebuilds the tracking pairs and reveals the content views before detailDataHandle fills
     * them.
     */
    private fun refreshDataHandle(feedDetail: PetUserFeedDetail, feedDynamicData: UserFeedDynamicData?) {
        PetUbt.trackPageHash(PetPageEvent("app_miaowa_picfeed"),
            hashMapOf("" to (fetchCurrentBlockData()?.localBlockId ?: "")))
        PetRecTraceManager.getRecTraceManager(mAdSource)?.homePageLikeExpose(feedDetail.id.toString())
        Logger.log("", "")
        mRootView.iv_loading.visibility = View.GONE
        mDetailData = feedDetail
        mFeedDynamicData = feedDynamicData
        blockIdPair = Pair("blockId", feedDetail.id.orEmpty())
        blockTypePair = Pair("blockType", mBlockRoomData?.type.toString())
        mRootView.include_pic_content.visibility = View.VISIBLE
        mRootView.include_pic_operation.visibility = View.VISIBLE
        mRootView.rv_pic.visibility = View.VISIBLE
        hideLoadingView()
        hideNoNetView()
        detailDataHandle(feedDetail, feedDynamicData)
    }

    /**
     * Fills every part of the block from the record; the picture step runs last and builds the
     * pager pieces only while they do not exist yet.
     */
    private fun detailDataHandle(record: PetUserFeedDetail, feedDynamicData: UserFeedDynamicData?) {
        context?.let {
            Glide.with(it).load(PetBlockUtils.formatImageUrl(record.avatar)).asBitmap().dontAnimate().into(mRootView.include_pic_operation.iv_header)
        }
        followStatusHandle(record)
        likeCountHandle(feedDynamicData)
        commentCountHandle(feedDynamicData)
        shareCountHandle(record)
        contentHandle(record)
        nickNameHandle(record)
        locationHandle(record)
        tagCatHandle(record)
        pictureDynamicHandle(record)
    }

    /**
     * The follow button is left untouched when the fragment has no context.
     */
    private fun followStatusHandle(record: PetUserFeedDetail) {
        context?.let {
            if (record.sendUserId == PetBlockUtils.getUserId(it) ||
                    record.followFlag == true) {
                //自己或者关注隐藏
                mRootView.include_pic_operation.iv_follow.visibility = View.GONE
            } else {
                mRootView.include_pic_operation.iv_follow.visibility = View.VISIBLE
            }
        }
    }

    internal fun likeCountHandle(feedDynamicData: UserFeedDynamicData?) {
        // An isPrefer of 1 marks the like icon active, and likeClickHandle reads that state back
        // to choose between cancelling and creating a like.
        mRootView.include_pic_operation.iv_like.isActivated = (feedDynamicData?.isPrefer ?: 0) == 1
        // A missing, zero or negative count shows no number instead of 0.
        if ((feedDynamicData?.preferCount ?: 0) > 0) {
            mRootView.include_pic_operation.tv_like_num.text = PetBlockUtils.formatCount((feedDynamicData?.preferCount
                ?: 0).toFloat()) //赞总数
        } else {
            mRootView.include_pic_operation.tv_like_num.text = ""
        }
    }

    private fun commentCountHandle(feedDynamicData: UserFeedDynamicData?) {
        // As with likes, a missing or non-positive count blanks the text.
        if ((feedDynamicData?.commentCount ?: 0) > 0) {
            mRootView.include_pic_operation.tv_comment_num.text = PetBlockUtils.formatCount((feedDynamicData?.commentCount
                ?: 0).toFloat()) //评论总数
        } else {
            mRootView.include_pic_operation.tv_comment_num.text = ""
        }
    }

    private fun shareCountHandle(record: PetUserFeedDetail) {
        if ((record.shareCount ?: 0) > 0) {
            // Shares are shown as the raw number, while likes and comments go through formatCount.
            mRootView.include_pic_operation.tv_share_num.text = "${record.shareCount}"
        } else {
            mRootView.include_pic_operation.tv_share_num.text = ""
        }
    }

    private fun contentHandle(record: PetUserFeedDetail) {
        // Falls back to block type 2 when the block data carries no type.
        mRootView.include_pic_content.tv_content.setBlockType(mBlockRoomData?.type ?: 2)
        mRootView.include_pic_content.tv_content.setBusinessId(mDetailData?.id)
        //处理内容描述
        val content = record.content
        // Only null content hides the text view; an empty string still shows it.
        if (content != null) {
            mRootView.include_pic_content.tv_content.text = (content)
            mRootView.include_pic_content.tv_content.visibility = View.VISIBLE
        } else {
            mRootView.include_pic_content.tv_content.visibility = View.GONE
        }
    }

    /**
     * 内容展开收起
     */
    private fun contentTroggleExpand() {
        // Used by the collapse button and by onPause, which collapses expanded text when the block
        // is left.
        mRootView.include_pic_content.tv_content.troggleExpand()
        mRootView.include_pic_content.tv_content.scrollToTop()
    }

    private fun nickNameHandle(record: PetUserFeedDetail) {
        // Shown with an @ prefix, hidden when there is no nickname.
        if (record.nickname == null) {
            mRootView.include_pic_content.tv_nick_name.visibility = View.GONE
        } else {
            mRootView.include_pic_content.tv_nick_name.text = "@${record.nickname}"
            mRootView.include_pic_content.tv_nick_name.visibility = View.VISIBLE
        }
    }

    private fun locationHandle(record: PetUserFeedDetail) {
        // Both the location icon and its text depend only on whether a cat house name is present.
        if (record.catHouseName == null) {
            //隐藏位置
            mRootView.include_pic_content.iv_location.visibility = View.GONE
            mRootView.include_pic_content.tv_location_name.visibility = View.GONE
        } else {
            mRootView.include_pic_content.tv_location_name.text = (record.catHouseName)                          //作者上报的位置
            mRootView.include_pic_content.iv_location.visibility = View.VISIBLE
            mRootView.include_pic_content.tv_location_name.visibility = View.VISIBLE
        }
    }

    private fun pictureDynamicHandle(record: PetUserFeedDetail) {
        // A post without pictures gets no pager setup and no progress bar row.
        if (record.picture.isNullOrEmpty()) {
            mRootView.ll_progress.visibility = View.GONE
        } else {
            initRecycle(record)
        }
    }

    /**
     * The adapter, layout manager and snap helper are each built only while their field is null,
     * so repeated refreshes do not stack scroll listeners or snap helpers; recycle clears them so
     * a new view builds fresh ones. The touch listener is replaced on every call, so its handlers
     * use the latest record.
     */
    private fun initRecycle(record: PetUserFeedDetail) {
        context?.let {
            if (null == picAdapter) {
                Logger.log("", "picture--> picAdapter")
                // Progress bars are created only together with a new adapter, so their count
                // matches the pictures that adapter was built with.
                picAdapter = record.picture?.let { picture ->
                    initProgressBar(record)
                    PetPictureBlockAdapter(it, picture)
                }
                mRootView.rv_pic.adapter = (picAdapter)
                mRootView.rv_pic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Acts only when playback has been stopped by a tap or swipe: the first
                        // visible item becomes the current index with its bar shown full, and the
                        // cat labels follow that picture. While the animator runs, its repeat
                        // handler moves the index instead.
                        if (null != mAnimator && mAnimator?.isRunning == false) {
                            layoutManager?.findFirstVisibleItemPosition()?.let {
                                setProgress(it, maxProgress, false)
                                mDetailData?.let { record ->
                                    tagCatHandle(record)
                                }
                            }
                        }
                    }
                })
            }
            if (null == layoutManager) {
                Logger.log("", "picture--> layoutManager")
                // canScrollHorizontally is read at each query, so flipping the field takes effect
                // without replacing the layout manager.
                layoutManager = object : LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false) {
                    override fun canScrollHorizontally(): Boolean {
                        return canScrollHorizontally
                    }
                }
                mRootView.rv_pic.layoutManager = (layoutManager)
            }
            if (null == snapHelper) {
                Logger.log("", "picture--> snapHelper")
                // Snaps to one image per swipe, so the first visible item is the image in view.
                snapHelper = PagerSnapHelper()
                snapHelper?.attachToRecyclerView(mRootView.rv_pic)
            }
            val listener = PetPicBlockInterceptTouchListener(this)
            mRootView.rv_pic.setOnTouchListener(listener)
            listener.setOnViewClickListener(object : PetPicBlockInterceptTouchListener.OnViewClickListener {
                // A tap stops playback, marks the current image as fully shown and opens the full
                // screen viewer at that image.
                override fun onViewClick() {
                    mAnimator?.cancel()
                    setProgress(currIndex, maxProgress, false)
                    record.picture?.let { pictures ->
                        PetBlockImageActivity.start(mActivity, currIndex, pictures)
                    }
                }

                // A double tap goes through likeHandle, the same path as the like button, tracking
                // included.
                override fun onViewDoubleClick() {
                    likeHandle()
                }

                // A swipe stops automatic playback; from then on the scroll listener above keeps
                // the index in step with the image the user lands on.
                override fun onHorizontalSlide() {
                    mAnimator?.cancel()
                    setProgress(currIndex, maxProgress, false)
                }
            })
        }
    }

    /**
     * Only the block currently in view does anything here. It replays a pending action, makes sure
     * the animator exists, resumes it unless the comment dialog is open, then fetches sub data:
     * when content is already on screen the result is applied in place, otherwise, with the no
     * network view or the loading indicator up, the whole page is reloaded.
     */
    override fun onResume() {
        super.onResume()
        if(!isCurrentBlockPosition()) return
        continueHandle()
        startPlayPicture("")
        if (!isShowDialog) {
            mAnimator?.resume()
        }
        blockDataService?.refreshRoomSubData(fetchCurrentBlockData()) { _, any ->
            if (!isVisibleNoNetView() && mRootView.iv_loading.visibility != View.VISIBLE) {
                if (any is BlockRoomData) {
                    initRefreshData(any, true)
                }
            } else {
                refreshPageData(true)
            }
        }
    }

    /**
     * Pauses rather than cancels so onResume continues from the same point in the current image;
     * text is collapsed when tv_collpase is visible, which is exactly while it is expanded.
     */
    override fun onPause() {
        super.onPause()
        PetUbt.trackPageOutHash(PetPageOutEvent("app_miaowa_picfeed"),
            hashMapOf("" to (fetchCurrentBlockData()?.localBlockId ?: "")))
        mAnimator?.pause()
        if (mRootView.include_pic_content.tv_collpase.visibility == View.VISIBLE) {
            contentTroggleExpand()
        }
    }

    /**
     * recycle runs here because the views it clears belong to the view being destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Logger.log("", "picture--> onDestroyView")
        recycle()
    }

    /**
     * isHide follows the container's hide and show callbacks.
     */
    override fun onFragmentHide() {
        super.onFragmentHide()
        Logger.log("", "picture--> onFragmentHide")
        isHide = true
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        Logger.log("", "picture--> onFragmentShow")
        isHide = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.log("", "视频fragment是否可见---$isVisibleToUser")
    }

    /**
     * Releases what the view held: the login observer, child views, the animator, the pager
     * helpers and the follow event registration, and resets index, progress and bars so a rebuilt
     * view starts at the first image.
     */
    private fun recycle() {
        mRootView.include_pic_content.tv_content.recycle()
        accountService?.unregisterObserver(loginObserver)
        mRootView?.rv_pic?.removeAllViews()
        mRootView?.ll_progress?.removeAllViews()
        mAnimator?.cancel()
        mAnimator = null
        mDetailData = null
        layoutManager = null
        mSrcItemHeight = 0
        mSrcLineHeight = 0
        currIndex = 0
        currProgress = 0
        isShowDialog = false
        picAdapter = null
        snapHelper = null
        progressBars.forEach {
            it.progress = 0
        }
        progressBars.clear()
        eventCollection.release(mActionId)
    }

    /**
     * The pending like flag is cleared only inside the runWithLogin block, so it stays set until
     * the block actually runs.
     */
    internal fun likeClickHandle() {
        context?.let {
            PetBlockUIHelper.runWithLogin(it) {
                isLikeClick = false
                // The icon's active state picks the request: active sends a cancel, inactive a
                // create. On success the local counts change by one and are redrawn, e.g. a liked
                // post with 5 likes becomes unliked with 4; a failed request leaves the view as it
                // was.
                if (mRootView.include_pic_operation.iv_like.isActivated) {
                    viewModel.cancelFeedPrefer(mDetailData?.id.orEmpty(), mDetailData?.sendUserId.orEmpty()) { isSuccess, _, _ ->
                        if (isSuccess == true) {
                            mFeedDynamicData?.let { data ->
                                data.isPrefer = 0
                                data.preferCount -= 1
                            }
                            likeCountHandle(mFeedDynamicData)
                        }
                    }

                } else {
                    viewModel.createFeedPrefer(mDetailData?.id.orEmpty(), mDetailData?.sendUserId.orEmpty()) { isSuccess, _, _ ->
                        if (isSuccess == true) {
                            mFeedDynamicData?.let { data ->
                                data.isPrefer = 1
                                data.preferCount += 1
                            }
                            likeCountHandle(mFeedDynamicData)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the share payload from the cached detail and the share configuration and shows the
     * share alert; it needs login and a host activity, and without an activity nothing is shown.
     */
    internal fun shareClickHandle() {
        PetBlockUIHelper.runWithLogin(context) {
            isShareClick = false
            activity?.let { fragmentActivity ->
                val data = DynamicShareData()
                context?.let { context ->
                    data.shareUserId = PetBlockUtils.getUserId(context).toString()
                }
                val shareUrl: String = PetSharePreload.getInstance().getConfig("domainFormat")
                data.catHouseName = (mDetailData?.catHouseName ?: "")
                data.shareUrl = (shareUrl)
                data.shareType = ("1")
                data.blockType = ("2")
                data.businessId = (mDetailData?.id.toString())
                data.title = (PetSharePreload.getInstance().getShareTitle())
                data.desc = (mDetailData?.content.orEmpty().trim())
                data.imgPath = (getFirstImageUrl())
                data.appVersion = (AppUtils.getVersionName(fragmentActivity))
                data.miniProgramType = (if (EnvironmentManger.getInstance()
                        .miniProgramId == "") "0" else "2")
                data.shareSwitchType = (PetSharePreload.getInstance().getShareSwitchType())
                data.source = ("1")
                data.configInvitedFeedFirst = (PetFeedManager.getInstance().getShareText())
                data.mainSubtitleSwitch = (PetSharePreload.getInstance().getMainSubtitleSwitch())
                val shareAlert = PetFeedDynamicShareAlert(fragmentActivity, data)
                shareAlert.show()
            }
        }
    }


    /**
     * Runs when the comment dialog closes and undoes onShow: playback resumes, swiping is allowed
     * again, the current image shrinks back to its recorded height and the tab service hears that
     * the dialog is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        mAnimator?.resume()
        isShowDialog = false
        canScrollHorizontally = true
        animationScaleInOut(false)
        PetLiveTabServiceInstance.onDialogDismiss()
    }

    /**
     * Pauses playback, blocks swiping so the image under the dialog stays put, grows the current
     * image to mDynamicHeight and tells the tab service a dialog is open.
     */
    override fun onShow() {
        mAnimator?.pause()
        isShowDialog = true
        canScrollHorizontally = false
        animationScaleInOut(true)
        PetLiveTabServiceInstance.onDialogShow()
    }

    /**
     * Animates the height of the item at currIndex over 200 ms. Growing records its height first
     * so shrinking can return to it, e.g. an item 1200 px high grows to mDynamicHeight and later
     * goes back to 1200. If the item is not laid out its height counts as 0 and the updates change
     * nothing, as the item is null.
     */
    private fun animationScaleInOut(isScaleIn: Boolean) {
        val item = layoutManager?.findViewByPosition(currIndex)
        val srcHeight: Int = item?.height ?: 0
        var animator: ValueAnimator? = null
        if (isScaleIn) {
            mSrcItemHeight = srcHeight
            animator = ValueAnimator.ofInt(srcHeight, mDynamicHeight)
        } else {
            animator = ValueAnimator.ofInt(srcHeight, mSrcItemHeight)
        }
        animator.addUpdateListener { animation ->
            val currentValue = animation.animatedValue as Int
            val layoutParams = item?.layoutParams
            layoutParams?.height = currentValue
            item?.layoutParams = layoutParams
        }
        animator.duration = 200
        animator.start()
    }

    /**
     * Wires every control once per view: header and nickname open the author's page, like, comment
     * and share set their pending flag before running, and location opens the cat house only when
     * the post has a cat house id.
     */
    private fun initListener() {
        PetBlockUtils.setOnClickListeners(mRootView.include_pic_operation.iv_header,mRootView.include_pic_content.tv_nick_name){
            PetUbt.trackClick(PetClickEvent("miaowa_pic_userpic", "miaowa_pic"), blockIdPair, blockTypePair)
            PetBlockUIHelper.jumpToUserPage(it.context, mDetailData?.sendUserId.orEmpty())
        }
        PetBlockUtils.setOnClickListeners(mRootView.include_pic_operation.ll_like, mRootView.include_pic_operation.lav_like) {
            likeHandle()
        }
        mRootView.include_pic_operation.ll_comment.setOnClickListener {
            PetUbt.trackClick(PetClickEvent("miaowa_pic_comment", "miaowa_pic"), blockIdPair, blockTypePair)
            PetRecTraceManager.getRecTraceManager(mAdSource)?.commentTrackClick(mDetailData?.id.toString())
            isCommentClick = true
            commentClickHandle()
        }

        mRootView.include_pic_operation.ll_share.setOnSingleClickListener {
            PetUbt.trackClick(PetClickEvent("miaowa_pic_share", "miaowa_pic"), blockIdPair, blockTypePair)
            isShareClick = true
            shareClickHandle()
        }

        mRootView.include_pic_content.ll_location.setOnClickListener {
            PetUbt.trackClick(PetClickEvent("miaowa_pic_location", "miaowa_pic"), blockIdPair, blockTypePair)
            mDetailData?.catHouseId?.let { catHouseId ->
                PetBlockUIHelper.jumpToCatHouse(mActivity, catHouseId)
            }
        }
        /**
         * 内容描述解决和外部嵌套事件冲突
         */
        mRootView.include_pic_content.tv_content.textView.setOnTouchListener(object : View.OnTouchListener {
            // Only while the text is expanded does it stop the parent from intercepting the
            // gesture, so expanded text can scroll without moving the pager; both paths return
            // false so the text view still handles the touch.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (!mRootView.include_pic_content.tv_content.mExpanded) {//未展开状态
                    return false
                }
                when (event?.action) {
                    MotionEvent.ACTION_DOWN ->        //外部禁止请求拦截事件
                        v?.parent?.requestDisallowInterceptTouchEvent(true)

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP ->        //外部不禁止请求拦截事件
                        v?.parent?.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }
        })
        /**
         * 标题展开闭合
         */
        mRootView.include_pic_content.tv_collpase.setOnClickListener {
            contentTroggleExpand()
        }
        // The collapse button is visible exactly while the text is expanded, which onPause relies
        // on.
        mRootView.include_pic_content.tv_content.setExpandCollpaseListener { isExpand ->
            mRootView.include_pic_content.tv_collpase.visibility = if (isExpand) View.VISIBLE else View.GONE
        }
        // Sends a follow request and, on success, records the new state and hides the button; a
        // failure leaves the button visible.
        mRootView.include_pic_operation.iv_follow.setOnSingleClickListener {
            PetUbt.trackClickHash(PetClickEvent("app_miaowa_picfeed_followbutt_cli",
                "app_miaowa_picfeed"), hashMapOf("" to (fetchCurrentBlockData()?.localBlockId ?: ""),
                "userId" to mDetailData?.sendUserId.toString()))
            context?.let { context ->
                viewModel.follow(PetBlockUtils.getUserId(context) ?: "", mDetailData?.sendUserId.orEmpty(), 1) { isSuccess, _, _ ->
                    if (isSuccess == true) {
                        mDetailData?.followFlag = true
                        mRootView.include_pic_operation.iv_follow.visibility = View.GONE
                    }
                }
            }
        }
        // Follow changes made elsewhere arrive as events carrying a user id and a flag; only
        // events for this post's author change the button, and followFlag defaults to false when
        // the bundle lacks it.
        activity?.let {
            //监听关注事件
            eventCollection.add(PetBlockEvent.registerEvent(it, arrayOf(), mActionId) { _, bundle ->
                val userId = bundle?.getString("userId").orEmpty()
                val followFlag = bundle?.getBoolean("followFlag") ?: false
                if (userId == mDetailData?.sendUserId) { //有关注
                    mDetailData?.followFlag = followFlag
                    if (followFlag) {
                        context?.let { context ->
                            mRootView.include_pic_operation.iv_follow.background = ContextCompat.getDrawable(context,
                                R.drawable.pet_block_follow_icon)
                        }
                        mRootView.include_pic_operation.iv_follow.visibility = View.GONE
                    } else {
                        // A button left at zero scale is set back to full size before it is shown
                        // again.
                        if (mRootView.include_pic_operation.iv_follow.scaleX == 0f) { //取消关注
                            mRootView.include_pic_operation.iv_follow.scaleX = 1f
                            mRootView.include_pic_operation.iv_follow.scaleY = 1f
                        }
                        context?.let { context ->
                            mRootView.include_pic_operation.iv_follow.background = ContextCompat.getDrawable(context,
                                R.drawable.pet_block_no_follow_icon)
                        }
                        mRootView.include_pic_operation.iv_follow.visibility = View.VISIBLE
                    }
                }
            })
        }
    }

    /**
     * 延迟后在主线程继续处理未完成的点击操作
     */
    private fun continueHandle() {
        // When the helper reports pending work, waits 800 ms off the main thread and then, on the
        // main thread, reruns each action whose flag is still set.
        if (PetBlockUIHelper.needContinueAction() == true) {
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
     * 弹出评论框
     */
    internal fun commentClickHandle() {
        // The dialog covers the pager height minus mDynamicHeight plus 55 dp, e.g. a 1600 px
        // pager, a 600 px dynamic height and 55 dp equal to 165 px give 1165 px.
        val dialogHeight =
            mRootView.rv_pic.height - mDynamicHeight + 55.dp2px() //评论弹窗高度
        context?.let {
            PetBlockUIHelper.runWithLogin(it) {
                isCommentClick = false
                PetBlockCommentDialogFragment.show(childFragmentManager,
                    dialogHeight,
                    mDetailData?.sendUserId.orEmpty(),
                    mFeedDynamicData?.commentCount?.toLong() ?: 0L,
                    mDetailData?.id.orEmpty(),
                    hashMapOf(PetRecTraceManager.KEY_AD_SOURCE to mAdSource),
                    this@PetPictureBlockFragment)
            }
        }
    }

    /**
     * tagCatHandle reads currIndex, not position; both callers pass currIndex, so the labels match
     * the image scrolled to.
     */
    private fun pictureSmootScrollToPosiotion(position: Int) {
        mRootView.rv_pic.smoothScrollToPosition(position)
        mDetailData?.let {
            tagCatHandle(it)
        }
    }

    /**
     * 开始播放图片
     */
    private fun startPlayPicture(tag: String) {
        // Later calls only scroll back to the current image, because the animator is built only
        // while mAnimator is null.
        pictureSmootScrollToPosiotion(currIndex)
        if (mAnimator == null) {
            // Counts from 0 to maxProgress over maxProgress ms, linearly and without end, so each
            // cycle covers one image and each value is the time spent on it so far.
            mAnimator = ValueAnimator.ofInt(0, maxProgress)
            mAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val progress = animation.animatedValue as Int
                    //当前进度条未开始时忽略满进度值
                    if (getCurrBarProgress(currIndex) == 0) {
                        if (progress == maxProgress) {
                            return
                        }
                    }
                    setProgress(currIndex, progress, false)
                }
            })
            mAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                // Each cycle end moves to the next image. Past the last one every bar resets and
                // playback wraps: with 3 bars and currIndex 2, currIndex becomes 3, then
                // setProgress(0, 0, false) zeroes every bar and sets currIndex to 0 before
                // scrolling. With no bars, as for a single picture, every repeat wraps back to 0.
                override fun onAnimationRepeat(animation: Animator) {
                    // 滚轮进度完成后 需要切换到下一张图片并重新开始动画
                    currIndex++
                    if (currIndex >= progressBars.size) {
                        currIndex = -1
                        setProgress(0, 0, false)
                    }
                    pictureSmootScrollToPosiotion(currIndex)
                }
            })
            mAnimator?.duration = (maxProgress.toLong()) //设置动画的时间
            mAnimator?.repeatMode = ValueAnimator.RESTART //设置动画的重复模式：重新开始
            mAnimator?.repeatCount = ValueAnimator.INFINITE //设置动画的重复次数：播放次数
            mAnimator?.interpolator = LinearInterpolator() //时间插值器 设为线性变换
            if (mAnimator?.isRunning == false) {
                mAnimator?.start() //开始动画
            }
        }
    }

    /**
     * 根据index设置进度条状态
     */
    fun setProgress(index: Int, progress: Int, isOnResume: Boolean) {
        // Moving to another index, or a forced refresh, rewrites every bar: earlier bars full,
        // later bars empty, the target at progress. E.g. with 4 bars, currIndex 1 and
        // setProgress(2, 500, false), bars 0 and 1 become 3000, bar 2 becomes 500 and bar 3
        // becomes 0. Staying on the same index touches only that bar, and an index past the bars
        // changes none; either way currIndex and currProgress take the new values.
        if (currIndex != index || isOnResume) {
            progressBars.forEachIndexed { pos, barView ->
                if (pos < index) { //要更新的以前的view A
                    barView.progress = (maxProgress)
                } else if (pos > index) { //要琶剧的后面新图的view 要重置所有后面的view B=0
                    barView.progress = (0)
                } else {               //要更新的view
                    barView.progress = (progress)
                }
            }
        } else if (index < progressBars.size) {
            progressBars[index].progress = (progress)
        }
        currIndex = index
        currProgress = progress
    }

    /**
     * Gives 0 for an index with no bar, and so always when there are no bars, which the update
     * listener treats as a bar not yet started.
     */
    private fun getCurrBarProgress(index: Int): Int {
        return if (index < progressBars.size) {
            progressBars[index].progress
        } else {
            0
        }
    }

    /**
     * Shows the labels of the picture at currIndex, at most four; an index past the pictures
     * returns early and leaves the previous labels on screen.
     */
    private fun tagCatHandle(record: PetUserFeedDetail) {
        val pictures = record.picture
        if (pictures.isNullOrEmpty()) {
            mRootView.include_pic_content.include_cat_tag.visibility = View.GONE
            return
        }
        if (currIndex >= pictures.size) return
        val picture = pictures[currIndex]
        val catLabels = picture?.catLabels
        if (!catLabels.isNullOrEmpty()) {
            mRootView.include_pic_content.include_cat_tag.visibility = View.VISIBLE
            catLabels.take(4).forEachIndexed { index, tagCat ->//取前4个
                tagCatViewHandle(index, tagCat)
            }
        } else {
            mRootView.include_pic_content.include_cat_tag.visibility = View.GONE
        }
    }

    /**
     * Each call hides all four slots, fills slot index and shows slots 0 through index again.
     * Callers go in order from 0, so the last call leaves as many slots visible as labels were
     * passed, each keeping the text its own call set. Names longer than 3 characters are cut, e.g.
     * "Whiskers" shows as "Whi...".
     */
    private fun tagCatViewHandle(index: Int, catTag: PetBlockFeedCatLabelEntity) {
        context?.let { context ->
            val includeCatView = mRootView.include_pic_content.include_cat_tag
            includeCatView.cat_tag1.visibility = View.GONE
            includeCatView.cat_tag2.visibility = View.GONE
            includeCatView.cat_tag3.visibility = View.GONE
            includeCatView.cat_tag4.visibility = View.GONE
            val catName = if ((catTag.name?.length ?: 0) > 3) {
                "${catTag.name?.substring(0, 3)}..."
            } else {
                catTag.name.orEmpty()
            }
            val avatarUrl = PetBlockUtils.formatImageUrl(catTag.avatar)
            val view: View = when (index) {
                0 -> {
                    Glide.with(context).load(avatarUrl).dontAnimate()
                        .into(includeCatView.cat_tag1.iv_cat_header)
                    includeCatView.cat_tag1.tv_cat_name.text = catName
                    includeCatView.cat_tag1.visibility = View.VISIBLE
                    includeCatView.cat_tag1
                }
                1 -> {
                    Glide.with(context).load(avatarUrl).dontAnimate()
                        .into(includeCatView.cat_tag2.iv_cat_header)
                    includeCatView.cat_tag2.tv_cat_name.text = catName
                    includeCatView.cat_tag1.visibility = View.VISIBLE
                    includeCatView.cat_tag2.visibility = View.VISIBLE
                    includeCatView.cat_tag2
                }
                2 -> {
                    Glide.with(context).load(avatarUrl).dontAnimate()
                        .into(includeCatView.cat_tag3.iv_cat_header)
                    includeCatView.cat_tag3.tv_cat_name.text = catName
                    includeCatView.cat_tag1.visibility = View.VISIBLE
                    includeCatView.cat_tag2.visibility = View.VISIBLE
                    includeCatView.cat_tag3.visibility = View.VISIBLE
                    includeCatView.cat_tag3
                }
                3 -> {
                    Glide.with(context).load(avatarUrl).dontAnimate()
                        .into(includeCatView.cat_tag4.iv_cat_header)
                    includeCatView.cat_tag4.tv_cat_name.text = catName
                    includeCatView.cat_tag1.visibility = View.VISIBLE
                    includeCatView.cat_tag2.visibility = View.VISIBLE
                    includeCatView.cat_tag3.visibility = View.VISIBLE
                    includeCatView.cat_tag4.visibility = View.VISIBLE
                    includeCatView.cat_tag4
                }
                else -> {
                    return
                }
            }
            //埋点
            view.setOnClickListener {
                jumpToTagCat(catTag)
            }
        }
    }

    /**
     * Reports the tag click, then opens the label page with the label's id, avatar and name plus
     * the post's author nickname and creation time.
     */
    private fun jumpToTagCat(catTag: PetBlockFeedCatLabelEntity) {
        PetUbt.trackClick(PetClickEvent("miaowa_pic_catpic", "miaowa_pic"), blockIdPair, blockTypePair)
        context?.let { context ->
            PetBlockUIHelper.jumpToCatTag(
                context,
                catTag.catLabelId,
                catTag.avatar,
                catTag.name,
                mDetailData?.nickname,
                mDetailData?.createTime.toString()
            )
        }
    }

    /**
     * Rebuilds the bar row from scratch with one bar per picture; a single picture hides the row
     * and leaves progressBars empty.
     */
    private fun initProgressBar(record: PetUserFeedDetail) {
        mRootView.ll_progress.removeAllViews()
        progressBars.clear()
        if ((record.picture?.size ?: 0) > 1) {
            record.picture?.forEach {
                mRootView.ll_progress.addView(getProgressView())
            }
            mRootView.ll_progress.visibility = View.VISIBLE
        } else {
            mRootView.ll_progress.visibility = View.GONE
        }
    }

    /**
     * Each inflated bar is added to progressBars as it is made, so list order matches the order of
     * views in ll_progress.
     */
    private fun getProgressView(): View {
        val view = layoutInflater.inflate(R.layout.pet_block_picture_progress, mRootView.ll_progress, false)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.max = (maxProgress)
        progressBars.add(progressBar)
        return view
    }

    /**
     * Shared by the like button and the double tap: tracks the click, marks the like as pending
     * and runs it.
     */
    private fun likeHandle() {
        PetUbt.trackClick(PetClickEvent("miaowa_pic_like", "miaowa_pic"), blockIdPair, blockTypePair)
        PetRecTraceManager.getRecTraceManager(mAdSource)?.likeTrackClick(mDetailData?.id.toString())
        isLikeClick = true
        likeClickHandle()
    }

    override fun commentSuccess() {
        commentDialogHandle()
    }

    override fun replySuccess() {
        commentDialogHandle()
    }

    /**
     * The comment count is kept locally: a deletion lowers it by one and redraws, while new
     * comments and replies raise it through commentDialogHandle, with no refetch.
     */
    override fun deleteComment() {
        mFeedDynamicData?.let {
            it.commentCount -= 1
            commentCountHandle(it)
        }
    }

    private fun commentDialogHandle() {
        mFeedDynamicData?.let {
            it.commentCount += 1
            commentCountHandle(it)
        }
    }
}

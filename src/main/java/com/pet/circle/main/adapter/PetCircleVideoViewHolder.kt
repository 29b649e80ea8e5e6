/*
 * Binds one video feed record into a list cell. It fills in the text and cat house label, sizes
 * the video box from the record's dimensions or orientation, loads a cover frame, and attaches a
 * player that is either reused from a shared player cache or created and stored there. Every
 * sizing path ends in loadSnapshot, whose cover sits over the PlayerView until the player listener
 * reports that playback is ready. Scrolling code can use getVisibleRatio to decide between
 * startPlayback and stopPlayback. Both go through the companion's single currentPlayer, so
 * starting one cell pauses and rewinds the one started before it.
 */
package com.pet.circle.main.adapter

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.exoplayer2.ui.PlayerView
import com.hello.pet.R
import com.hello.pet.support.ubt.PetRecTraceManager
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.petplayer.IPlayer
import com.hello.petplayer.PlayerParams
import com.hello.petplayer.impl.PetExoPlayerImpl
import com.hello.petplayer.impl.PetPlayStatus
import com.hello.petplayer.impl.callback.PetPlayListener
import com.hello.petplayer.manager.PetCircleExoPlayerCache
import com.hello.petplayer.ubt.PetVideoUbt
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.routerprotocol.service.pet.config.PetAbConfigConstants
import com.pet.circle.main.PetCircleUIHelper
import com.pet.circle.main.PetCircleUIListener
import com.pet.circle.main.entity.PetCircleFeedListRecord
import com.pet.circle.main.utils.PetCircleUtils
import com.pet.circle.main.utils.setSafeClickListener
import java.io.IOException
import java.util.Locale

//cell视频样式
class PetCircleVideoViewHolder(itemView: View) : PetCircleViewHolder(itemView) {
    /**
     * Per-holder play info. The same object is handed to the player's params and to setVideoInfo,
     * so fields written during bind are what the player sees. Its businessId also marks which
     * record the holder currently shows.
     */
    private var videoInfo = PetVideoUbt.VideoInfo()
    private var playListener: PetPlayListener? = null
    private var playKey: String = ""
    /**
     * Player for the current bind, reused from PetCircleExoPlayerCache under playKey or created
     * and stored there on a miss.
     */
    private var player: IPlayer? = null
    /**
     * Glide target of the latest cover request, kept so onHolderAttached can clear it.
     */
    private var coverTarget: SimpleTarget<Bitmap>? = null
    /**
     * Scales uniformly so the width becomes targetWidth and the aspect ratio is kept; a 200x100
     * bitmap at target 400 gets factor 2 and becomes 400x200. A zero or negative size returns the
     * input untouched, which avoids dividing by zero.
     */
    fun scaleBitmapToWidth(bitmap: Bitmap, targetWidth: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0 || targetWidth <= 0) {
            return bitmap
        }
        val scaleWidth = targetWidth.toFloat() / width
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleWidth)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Height counterpart of scaleBitmapToWidth, with factor targetHeight / height; a 300x600
     * bitmap at target 300 gets 0.5 and becomes 150x300.
     */
    fun scaleBitmapToHeight(bitmap: Bitmap, targetHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0 || targetHeight <= 0) {
            return bitmap
        }
        val scaleHeight = targetHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleHeight, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }
    /**
     * 配置RecyclerView.ViewHolder
     * @param position Int
     * @param entity PetCircleFeedListRecord
     * @param uiCommentListener PetCircleUIListener
     * @param payloads List<Any>
     */
    @Throws(IOException::class)
    override fun bindItem(
        position: Int,
        entity: PetCircleFeedListRecord,
        uiCommentListener: PetCircleUIListener,
        payloads: List<Any>
    ) {
        super.bindItem(position, entity, uiCommentListener, payloads)

        // A non-empty payload list is a partial update, so the video part keeps its earlier
        // binding.
        if (payloads.isEmpty()) {
            // Only the first video of the record is used; without its URL the rest of the cell is
            // not bound.
            val videoUrl = entity.videos?.get(0)?.url ?: return
            videoInfo.videoUrl = videoUrl
            videoInfo.videoType = entity.nickname// 视频类型
            videoInfo.businessId = entity.id// 关联id
            videoInfo.isLive = false// 是否直播
            videoInfo.typeName = "猫友圈"

            if (!TextUtils.isEmpty(entity.content)) {
                // The trimmed text is shown, and the view is hidden when trimming leaves nothing.
                val content = entity.content.toString().trim()
                itemView.findViewById<TextView>(R.id.tvContent).text = content
                //不能只trim判断
                if (content.isNotEmpty() && content != "\n") {
                    itemView.findViewById<TextView>(R.id.tvContent).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvContent).visibility = View.GONE
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvContent).visibility = View.GONE
            }
            //处理猫屋信息
            if (entity.catHouseName != null && entity.catHouseId != null) {
                videoInfo.coverUrl = entity.catHouseName
                videoInfo.quality = entity.catHouseId
                itemView.findViewById<TextView>(R.id.tvCatHouseName).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvCatHouseName).text = entity.catHouseName
            } else {
                itemView.findViewById<TextView>(R.id.tvCatHouseName).visibility = View.GONE
            }


            // The click opens the second flow only when the record has a cat house id; without one
            // the label is already hidden.
            itemView.findViewById<TextView>(R.id.tvCatHouseName).setOnClickListener {
                entity.catHouseId?.let {
                    PetCircleUIHelper.openSecondFlow(itemView.context, it, getExposeKey())
                }
            }

            val videoWidth = entity.videos?.get(0)?.width
            val videoHeight = entity.videos?.get(0)?.height
            val orientationInfo =
                entity.videos?.get(0)?.orientation
            // 判断视频方向（取决于实际数据格式，根据实际情况来定）
            val isVertical = orientationInfo == "vertical"
            // Known dimensions go through applyVideoSize, while a missing width or height falls
            // back to the orientation-only box. Any orientation other than "vertical" counts as
            // landscape.
            if (videoWidth != null && videoHeight != null) {
                applyVideoSize(videoWidth.toInt(), videoHeight.toInt(), isVertical, videoUrl)
            } else {
                // 无尺寸数据时的处理
                applyFixedRatioLayout(isVertical, videoUrl)
            }



            //预加载优化 复用相同url的player
            playKey = buildPlayKey(videoUrl)
            // A cache hit keeps its data source and state; only a miss builds a new player below.
            player = PetCircleExoPlayerCache.get(playKey)
            if (player == null) {

                // On a miss, abCacheHitResult records whether the cache experiment is on (1) or
                // off (0), and isPreloaded is false because the player was just created.
                if (PetAbConfigConstants.isVideoCacheEnabled()) {
                    //实验
                    videoInfo.abCacheHitResult = 1
                } else {
                    videoInfo.abCacheHitResult = 0
                }

                videoInfo.isPreloaded = false
                player = PetExoPlayerImpl(
                    itemView.context, PlayerParams().apply {
                        usePreload = PetAbConfigConstants.isVideoCacheEnabled()
                        useOkHttp = false
                        // With playWhenReady false, prepare loads media without starting playback;
                        // startPlayback does the real start.
                        playWhenReady = false
                        useCache = true
                        videoInfo = this@PetCircleVideoViewHolder.videoInfo
                    }
                )
                player?.setDataSource(videoUrl)
                player?.let {
                    // Stored so a later bind with the same position and URL reuses this player
                    // instead of loading again.
                    PetCircleExoPlayerCache.put(playKey, it)
                }
            }
            itemView.findViewById<PlayerView>(R.id.playerView).player = player?.getExoPlayer()
            // Looping stays off while the cell is idle; startPlayback turns it on.
            player?.setLooping(false)
            // A true mute flag means volume 0. The flag is shared, so the mute choice
            // carries over to every later bind.
            player?.getExoPlayer()
                ?.setVolume(if (PetCircleUIHelper.getMuteFlag().get()) 0f else 1f)

            // A fresh listener on each bind, capturing this bind's entity.
            playListener = object : PetPlayListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
                    super.onPlayerStateChanged(playWhenReady, state)
                    Logger.b("直播埋点","猫友圈视频-播放器状态-${state}")

                    // videoInfo is rewritten on every bind, so a callback that arrives after the
                    // holder was rebound to another record sees a different businessId and leaves
                    // the views alone.
                    if (videoInfo.businessId != entity.id) {
                        Logger.b("直播埋点","不是当前 回调--${entity.nickname}")
                        return
                    }
                    when (state) {
                        // When playback ends, the cover is shown again over the last frame.
                        PetPlayStatus.STATE_ENDED ->//播放结束
                            itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).visibility =
                                View.VISIBLE
                        PetPlayStatus.STATE_READY -> {//准备完成,可以播放
                            // READY with playWhenReady false follows the idle prepare in bind, so
                            // the cover stays up. It is hidden only once play is requested, and
                            // INVISIBLE keeps its layout space.
                            if (playWhenReady) {
                                itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).visibility =
                                    View.INVISIBLE
                                Logger.b("直播埋点","猫友圈视频-播放器状态-准备完成可以播放---${entity.id}")
                            }
                        }
                        PetPlayStatus.STATE_BUFFERING ->//缓冲中
                            Logger.b("直播埋点","猫友圈视频-播放器状态-缓冲中---${entity.id}")
                        PetPlayStatus.STATE_RELEASED ->
                            Logger.b("直播埋点","猫友圈视频-播放器状态释放播放器---${entity.id}")
                    }
                }
            }
            player?.setPlayListener(playListener!!)
            player?.setVideoInfo(videoInfo)
            player?.prepare()
            Logger.b("直播埋点","设置到原始预加载时间--${videoInfo.endTime}---${entity.id}")

            // The cover starts visible on every full bind; only the READY branch of the listener
            // hides it.
            itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(R.id.layoutPlayerController)
                .setSafeClickListener {
                    // Page type 6 sends one extra click event carrying the record id. Every page
                    // type then records the recommendation click and passes the position and URL
                    // to the listener.
                    if (pageType == 6) {
                        val clientEvent =
                            PetClickEvent("app_miaowa_frends_followpage_myq_cli", "app_miaowa_frends_followpage_show")
                        val pageMap = HashMap<String, String>()
                        pageMap["myqId"] = entity.id.toString()
                        PetUbt.trackClickHash(clientEvent, pageMap)
                    }
                    val recTraceManager = PetRecTraceManager.getRecTraceManager(getExposeKey())
                    recTraceManager?.circleContentTrackClick(entity.id.toString())
                    uiCommentListener.onVideoClick(position, videoUrl)
                }
            // Selected means sound on, so the icon shows the inverse of the mute flag.
            itemView.findViewById<ImageView>(R.id.imageVolume)
                .setSelected(!PetCircleUIHelper.getMuteFlag().get())
            itemView.findViewById<ImageView>(R.id.imageVolume).setSafeClickListener {

                // The icon is toggled first and mute is stored as its inverse, keeping the two in
                // step. A selected icon becomes unselected, mute becomes true and this cell's
                // volume drops to 0 at once.
                it.isSelected = !it.isSelected
                PetCircleUIHelper.getMuteFlag().set(!it.isSelected)
                player?.getExoPlayer()
                    ?.setVolume(if (PetCircleUIHelper.getMuteFlag().get()) 0f else 1f)
            }


            itemView.findViewById<TextView>(R.id.tvContent).setOnLongClickListener {
                PetCircleUtils.refreshCircleFragment(itemView.context, itemView.findViewById<TextView>(R.id.tvContent).text.toString())
                // Returning false leaves the long press unconsumed, so the view's own long-press
                // handling still runs.
                false
            }

        }
    }

    /**
     * 应用视频尺寸
     */
    private fun applyVideoSize(videoWidth: Int, videoHeight: Int, isVertical: Boolean, url: String) {

        // Picks the box from the aspect ratio: 9:16 or narrower gets a fixed-height 9:16 box, 16:9
        // or wider gets a full-width 16:9 box, and anything in between gets the orientation-based
        // fixed box.
        Logger.b("video--> videoWidth=${videoWidth}  videoHeight=$videoHeight")
        // 计算视频比例
        val maxHeight = itemView.context.dpToPx(226.0)

        var width = 0
        var height = 0

        // 保留4位小数分析视频比例
        val aspectRatio = String.format(Locale.US, "%.4f", videoWidth.toFloat() / videoHeight).toFloat()
        // Rounding to four places with Locale.US, so the decimal mark parses back, puts exact
        // ratios on the bounds. 1080x1920 gives 0.5625 and takes this branch. 1920x1080 gives
        // 1.77777…, which rounds to 1.7778 and takes the wide branch. 1000x1000 gives 1.0 and
        // falls to applyFixedRatioLayout.
        if (aspectRatio <= 0.5625f) {
            Logger.b("video--> 是极窄视频，按9:16居中展示 : $aspectRatio")
            // Height is fixed at 226dp and width is derived from it; at 3 pixels per dp, 678 px
            // gives 678*9/16 = 381.375, truncated to 381.
            width = (maxHeight * 9.0 / 16.0).toInt()
            height = maxHeight
            itemView.findViewById<RelativeLayout>(R.id.layoutVideo)
                .layoutParams = FrameLayout.LayoutParams(width, height)
            loadSnapshot(url, width, height)
        } else if (aspectRatio >= 1.7778f) {
            Logger.b("video--> 是极宽视频，按16:9居中展示 : $aspectRatio")
            // The width of view_max_width is known only after layout, so sizing waits for a posted
            // run and the box keeps its earlier size until then. A width of 1080 px gives 1080 /
            // (16/9) = 607.5, truncated to 607.
            itemView.findViewById<View>(R.id.view_max_width).post {
                width = itemView.findViewById<View>(R.id.view_max_width).width
                height = (width / (16.0 / 9)).toInt()
                itemView.findViewById<RelativeLayout>(R.id.layoutVideo)
                    .layoutParams = FrameLayout.LayoutParams(width, height)
                loadSnapshot(url, width, height)
            }
        } else {
            applyFixedRatioLayout(isVertical, url)
        }
    }

    /**
     * 处理无视频尺寸数据的情况
     */
    private fun applyFixedRatioLayout(isVertical: Boolean, url: String) {
        // Fixed box on a 190dp base; at 3 pixels per dp that is 570 px, so portrait becomes
        // 570x760 and landscape 760x570.
        val standardSize = itemView.context.dpToPx(190.0)
        val width: Int
        val height: Int
        if (isVertical) {
            // 竖版视频（3:4比例）
            Logger.b("video--> 是竖版视频，按3:4居中展示")
            width = standardSize
            height = (standardSize * 4.0 / 3.0).toInt()
        } else {
            // 横版视频（4:3比例）
            Logger.b("video--> 是横版视频，按4:3居中展示")
            width = (standardSize * 4.0 / 3.0).toInt()
            height = standardSize
        }
        itemView.findViewById<RelativeLayout>(R.id.layoutVideo).layoutParams =
            FrameLayout.LayoutParams(width, height)
        loadSnapshot(url, width, height)
    }

    /**
     * 构建播放键值
     */
    private fun buildPlayKey(url: String): String {
        // Joins the holder position and the URL; position 3 and "a.mp4" give "3_a.mp4", so the
        // same URL at two positions gets two cached players.
        return "${position}_${url}"
    }

    /**
     * 获取视频截图
     * @param url String 视频地址
     * @param videoWidth Int 视频宽度
     * @param videoHeight Int 视频高度
     */
    private fun loadSnapshot(url: String, videoWidth: Int, videoHeight: Int) {
        // A landscape box bounds the snapshot by width and any other box by height, so equal sides
        // count as portrait.
        var url = url
        url += if (videoWidth > videoHeight) {
            "?x-oss-process=video/snapshot,t_1000,f_jpg,w_$videoWidth"
        } else {
            "?x-oss-process=video/snapshot,t_1000,f_jpg,h_$videoHeight"
        }
        url += ",ar_auto"
        Logger.b("video--> url=$url")
        // The cover stays transparent until the new bitmap arrives, so an image left from an
        // earlier bind is not seen at the new size.
        itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).alpha = 0f
        itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).scaleType =
            ImageView.ScaleType.CENTER_CROP
        itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).layoutParams.width = videoWidth
        itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).layoutParams.height =
            videoHeight
        coverTarget = object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?
            ) {
                // 加载完成后回调
                if (bitmap != null && bitmap.isRecycled) {
                    return
                }
                if (bitmap != null) {
                    // Posted so the layout's size reflects the params just set. The bitmap is then
                    // scaled to that size's longer side; a 760x570 box scales a 380-px-wide frame
                    // by 2 to 760.
                    itemView.findViewById<RelativeLayout>(R.id.layoutVideo).post {
                        val width = itemView.findViewById<RelativeLayout>(R.id.layoutVideo).width
                        val height = itemView.findViewById<RelativeLayout>(R.id.layoutVideo).height
                        var targetBitmap = bitmap
                        if (width > height) {
                            targetBitmap = scaleBitmapToWidth(targetBitmap, width)
                        } else {
                            targetBitmap = scaleBitmapToHeight(targetBitmap, height)
                        }
                        itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder)
                            .setImageBitmap(targetBitmap)
                        itemView.findViewById<ImageView>(R.id.imageVideoPlaceHolder).alpha = 1f
                    }
                }
            }
        }
        // DiskCacheStrategy.ALL keeps both source and result on disk, so rebinding the same URL
        // and size can skip the network.
        Glide.with(itemView.context).load(url).asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(coverTarget)
    }
    override fun onHolderAttached(holder: PetCircleViewHolder) {
        super.onHolderAttached(holder)
        Logger.b("直播埋点","猫友圈短视频释放")
        // Clears the Glide request held by coverTarget, if one was set.
        if (coverTarget != null) {
            Glide.clear(coverTarget)
        }
    }

    /**
     * 计算播放器在屏幕中的可见比例
     */
    fun getVisibleRatio(): Double {
        // Measures against a 55dp band at the top and bottom of the screen. With the player's top
        // above the upper band, the visible part is its bottom edge minus 55dp over its height;
        // for height 600, top -100 and 55dp = 165 that is (−100+600−165)/600 ≈ 0.56. Otherwise it
        // is the space from its top to 55dp above the screen bottom. The result is capped at 1 but
        // not below 0, and any exception gives 0.0.
        return try {
            val location = IntArray(2)
            itemView.findViewById<PlayerView>(R.id.playerView).getLocationOnScreen(location)
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels
            if (location[1] - itemView.context.dpToPx(55.0) < 0) {
                (location[1] + itemView.findViewById<PlayerView>(R.id.playerView).height - itemView.context.dpToPx(
                    55.0
                )) * 1.0 / itemView.findViewById<PlayerView>(R.id.playerView).height
            } else {
                (screenHeight - itemView.context.dpToPx(55.0) - location[1]) * 1.0 / itemView.findViewById<PlayerView>(
                    R.id.playerView
                ).height
            }.coerceAtMost(1.0)
        } catch (ex: Exception) {
            ex.printStackTrace()
            0.0
        }
    }

    /**
     * 开始播放
     */
    fun startPlayback() {
        // Makes this player the current one, which pauses and rewinds the previous current player
        // first. If this player was already current, it is paused and rewound too, then restarted
        // from 0 with looping on.
        replacePlayer(player)
        player?.seekTo(0)
        Logger.b("直播埋点","猫友圈短视频start-play---")
        player?.setLooping(true)
        player?.prepareAsync()
    }


    fun isPlaying(): Boolean {
        // Reports the prepared state, not whether playback is advancing.
        return player?.isPrepared() ?: false
    }

    /**
     * 停止播放
     */
    fun stopPlayback() {
        Logger.b("直播埋点","猫友圈短视频stop----")
        // Stops this player, then clears currentPlayer, which pauses and rewinds whatever player
        // was current at that moment.
        player?.stop()
        replacePlayer(null)
    }

    companion object {
        /**
         * One current player shared by all holders.
         */
        private var currentPlayer: IPlayer? = null

        private fun replacePlayer(player: IPlayer?) {
            // The outgoing player is paused and rewound before being replaced, so switching leaves
            // it at its start.
            currentPlayer?.pause()
            currentPlayer?.seekTo(0)
            currentPlayer = player

        }

        /**
         * Gives outside code the player most recently passed to replacePlayer, or null after a
         * stop.
         */
        fun getCurrentPlayer(): IPlayer? {
            return currentPlayer
        }
    }

}

/*
 * Wraps one ExoPlayer behind PlayerImpl and builds it in init from PlayerParams. When caching and
 * preloading are both on, init installs a cached data source factory over an OkHttp or default
 * HTTP upstream. A DefaultLoadControl is set on every construction. Many overrides call the base
 * class and then forward to the player. prepare attaches the stats and QoE listeners once, applies
 * playWhenReady, stamps timing fields on the shared VideoInfo and then prepares the player; start
 * stamps the start time and cache status before playing. PlaybackStatsListener reads those
 * timestamps when the player reaches READY to compute and report load times.
 */
package com.hello.petplayer.impl

import android.content.Context
import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.hello.petplayer.LogUtils
import com.hello.petplayer.PlayerParams
import com.hello.petplayer.impl.callback.PetPlayListener
import com.hello.petplayer.net.HttpEventListener
import com.hello.petplayer.player.ext.OkHttpDataSource
import com.hello.petplayer.ubt.PetVideoUbt
import com.cytavel.publicbundle.logger.Logger
import java.io.FileDescriptor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

class PetExoPlayerImpl(context: Context, params: PlayerParams) : PlayerImpl(context, params) {

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_PREPARED = 1
        private const val STATE_PLAYING = 2
    }

    private val appContext = context.applicationContext
    private val player: ExoPlayer
    /**
     * Guards attachListeners, so calling prepare more than once does not register another pair of
     * stats and QoE listeners.
     */
    private var listenersAttached = false
    /**
     * Tracks every listener handed to the player, so release can remove each one; the contains
     * checks in the add methods keep each listener from being registered twice.
     */
    private val playerListeners = mutableSetOf<Player.Listener>()
    private val qoeListeners = mutableSetOf<PetVideoQoEListener>()
    private var mediaSourceFactory: DefaultMediaSourceFactory? = null
    private var loadControl: LoadControl? = null
    /**
     * Mirrors the last setLooping argument, and isLooping returns it without asking the player.
     */
    private var repeating = false
    private var playbackState = STATE_IDLE
    /**
     * Kept so prepare can read playWhenReady after construction.
     */
    private var playerParams: PlayerParams? = null

    /**
     * Start with the same defaults as PlayerParams and are overwritten by applyParams.
     */
    private var useOkHttp = false
    private var useCache = true
    private var usePreload = false

    init {
        // Must run before the cache check below, because that check reads useCache and usePreload,
        // which applyParams sets.
        applyParams(params)
        playerParams = params
        val exoPlayerBuilder = ExoPlayer.Builder(context)
        //1、判断使用使用缓存
        //2、判断是否使用预加载
        if (useCache && usePreload) {//预加载的视频进行缓存
            try {
                val dataSourceFactory: DataSource.Factory = if (useOkHttp) {
                    Logger.log(PetVideoCacheInstance.LOG_TAG, "使用缓存的播放okhttp---")
                    createOkHttpFactory()
                } else {
                    Logger.log(PetVideoCacheInstance.LOG_TAG, "使用缓存的播放不用okhttp---")
                    DefaultHttpDataSource.Factory()
                }
                // Returns null when space is short or the directory cannot be created; the
                // fallback then uses a plain DefaultHttpDataSource factory, so the OkHttp upstream
                // is dropped as well.
                val factory = PetVideoCacheInstance.createCacheFactory(context, dataSourceFactory, videoInfo())

                val factoryRes = factory ?: DefaultHttpDataSource.Factory()
                mediaSourceFactory = DefaultMediaSourceFactory(factoryRes)
                exoPlayerBuilder.setMediaSourceFactory(mediaSourceFactory!!)
                Logger.log(PetVideoCacheInstance.LOG_TAG, "使用缓存的播放---")
            } catch (e: Exception) {
                // Reached for any exception during cache setup, including a non-numeric space
                // string in createCacheFactory; the builder then keeps its default media source
                // factory.
                PetVideoUbt.reportError(videoInfo(), "100000", "缓存能力初始化错误--${e.message}")
            }
        } else {//预加载的视频不缓存
            Logger.log(PetVideoCacheInstance.LOG_TAG, "不使用缓存的播放---")
        }
        // loadControl is only assigned here, so it is null on every construction and a
        // DefaultLoadControl is always set.
        if (loadControl == null) {
            loadControl = DefaultLoadControl()
            exoPlayerBuilder.setLoadControl(loadControl!!)
        }

        // player is a val, so every method below acts on this one instance until release.
        player = exoPlayerBuilder.build()
    }

    /**
     * A null params leaves the field defaults unchanged; the video info goes to setVideoInfo, and
     * later code writes timing fields on whatever videoInfo() returns.
     */
    private fun applyParams(params: PlayerParams?) {
        params ?: return
        useOkHttp = params.useOkHttp
        useCache = params.useCache
        usePreload = params.usePreload
        setVideoInfo(params.videoInfo)
    }

    /**
     * ConnectionPool(5, 2, MINUTES) keeps up to 5 idle connections alive for 2 minutes, and
     * HttpEventListener.FACTORY is attached to every call this client makes.
     */
    private fun createOkHttpFactory(): DataSource.Factory {
        val userAgent = Util.getUserAgent(appContext, "DemoPetPlayerSDK")
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.eventListenerFactory(HttpEventListener.FACTORY)
        val connectionPool = ConnectionPool(5, 2, TimeUnit.MINUTES)
        okHttpClientBuilder.connectionPool(connectionPool)
        val okClient = okHttpClientBuilder.build()
        return OkHttpDataSource.Factory(okClient)
    }

    /**
     * The stats listener captures the videoInfo() value at attach time, so info set after the
     * first prepare does not reach it.
     */
    private fun attachListeners() {
        val statsListener = PlaybackStatsListener(videoInfo())
        val qoeListener = PetVideoQoEListener()
        addPlayListener(statsListener)
        addQoEListener(qoeListener)
        listenersAttached = true
    }

    override fun getPlayer(): ExoPlayer {
        return player
    }

    /**
     * Besides the volume, this sets the playback parameters again with the current speed and
     * pitch, so an earlier setSpeed is kept.
     */
    override fun setVolume(volume: Float) {
        val newPlaybackParameters = PlaybackParameters(
            player.playbackParameters.speed, player.playbackParameters.pitch
        )
        player.volume = volume
        player.playbackParameters = newPlaybackParameters
    }


    /**
     * Each setDataSource replaces the current item; in the header overload the headers go only to
     * the base class, and the media item is built from the URI alone.
     */
    override fun setDataSource(context: Context, uri: Uri) {
        super.setDataSource(context, uri)
        val mediaItem = MediaItem.Builder().setUri(uri).build()
        player.setMediaItem(mediaItem)
    }

    override fun setDataSource(context: Context, uri: Uri, headers: MutableMap<String, String>) {
        super.setDataSource(context, uri, headers)
        val mediaItem = MediaItem.Builder().setUri(uri).build()
        player.setMediaItem(mediaItem)
    }

    override fun setDataSource(fd: FileDescriptor) {
        //Not Usable Method
    }

    override fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) {
        //Not Usable Method
    }

    override fun setDataSource(path: String) {
        super.setDataSource(path)
        val mediaItem = MediaItem.Builder().setUri(path).build()
        player.setMediaItem(mediaItem)
    }

    /**
     * prepare later overwrites playWhenReady from the params, so a value set here before prepare
     * is replaced.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        super.setPlayWhenReady(playWhenReady)
        player.playWhenReady = playWhenReady
    }

    override fun prepare() {
        super.prepare()
        if (!listenersAttached) {
            attachListeners()
        }
        // If playerParams is null this defaults to true; if it is false, playback waits for
        // start().
        player.playWhenReady = playerParams?.playWhenReady ?: true
        playbackState = STATE_PREPARED
        //打点
        videoInfo()?.apply {
            // endTime marks when preparation began; the READY handler subtracts it to get
            // loadTimeFromPreload.
            this.endTime = System.currentTimeMillis()
            // Zeroing this lets the READY handler fill it again, because the handler only writes
            // it while it is zero or less.
            this.loadTimeFromPreload = 0//准备开始后预加载时间不在计算
            val isPlay = playerParams?.playWhenReady==true
            //准备后立即播放且尚未记录开始时间时，记录开始时间
            if (isPlay && this.startTime <= 0) {
                this.startTime = System.currentTimeMillis()
            }
        }
        // The timing fields are stamped before player.prepare(), so they are in place when READY
        // arrives.
        player.prepare()
    }

    override fun setSpeed(speed: Float) {
        // The single-argument PlaybackParameters uses a pitch of 1.0, so any earlier pitch is
        // reset; setVolume, by contrast, keeps the current speed and pitch.
        val newPlaybackParameters = PlaybackParameters(speed)
        player.playbackParameters = newPlaybackParameters
    }

    override fun setLooping(looping: Boolean) {
        // Turning looping on while it is already on leaves repeatMode alone; turning it off always
        // sets REPEAT_MODE_OFF.
        if (looping) {
            if (!repeating) {
                player.repeatMode = Player.REPEAT_MODE_ONE
            }
        } else {
            player.repeatMode = Player.REPEAT_MODE_OFF
        }
        repeating = looping
    }

    override fun start() {
        // Overwrites startTime and records the cache status (0, 1 or 2 from getCacheStatus) before
        // play, so the READY handler measures loadTime from this moment.
        videoInfo()?.startTime = System.currentTimeMillis()
        //记录是否使用预缓存
        val cacheStatus = PetVideoCacheInstance.getCacheStatus(videoInfo()?.videoUrl)
        videoInfo()?.useCacheResult = cacheStatus
        player.play()
        super.start()
    }

    override fun stop() {
        player.stop()
        super.stop()
    }

    override fun pause() {
        player.pause()
        super.pause()
    }

    override fun reset() {
        player.stop()
        super.reset()
    }

    override fun release() {
        // Listeners are detached and the sets cleared before player.release(), so no callbacks
        // reach them from the released player.
        qoeListeners.forEach {
            player.removeAnalyticsListener(it)
        }
        qoeListeners.clear()
        playerListeners.forEach {
            player.removeListener(it)
        }
        playerListeners.clear()
        player.release()
        super.release()
    }

    override fun getCurrentPosition(): Long {
        return player.currentPosition
    }

    override fun getDuration(): Long {
        // ExoPlayer returns C.TIME_UNSET while the duration is not yet known.
        return player.duration
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying
    }

    override fun setSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }

    override fun seekTo(position: Long) {
        player.seekTo(position)
        super.seekTo(position)
    }

    /**
     * QoE listeners go both to the base class and to the player's analytics listeners, while play
     * listeners are registered only with the player.
     */
    override fun addQoEListener(analyticsListener: PetVideoQoEListener) {
        super.addQoEListener(analyticsListener)
        if (!qoeListeners.contains(analyticsListener)) {
            qoeListeners.add(analyticsListener)
            player.addAnalyticsListener(analyticsListener)
        }
    }

    override fun addPlayListener(listener: PetPlayListener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener)
            player.addListener(listener)
        }
    }

    override fun isLooping(): Boolean {
        return repeating
    }

    /**
     * Logs state changes and reports load timing and errors through PetVideoUbt for the VideoInfo
     * captured at construction.
     */
    private class PlaybackStatsListener(videoUbtInfo: PetVideoUbt.VideoInfo?) :
        PetPlayListener {

        private val videoInfo: PetVideoUbt.VideoInfo?

        init {
            videoInfo = videoUbtInfo
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            LogUtils.logInfo("播放状态改变--onIsPlayingChanged isPlaying========$isPlaying")
        }


        /**
         * Only IDLE, BUFFERING and READY reach the final log; any other state returns early. On
         * READY with playWhenReady, loadTime = now - startTime, so startTime 1000 and now 1600
         * give 600, and the result is reported each time this happens.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            LogUtils.logInfo("onPlayerStateChanged playWhenReady=$playWhenReady, playbackState=$playbackState")
            var playStateDescription = "video-->" //视频使用的统一前缀
            playStateDescription += when (playbackState) {
                ExoPlayer.STATE_IDLE -> "播放器没有可播放的媒体"
                ExoPlayer.STATE_BUFFERING -> "正在加载数据"
                ExoPlayer.STATE_READY -> {
                    if (playWhenReady) {
                        Logger.log(PetVideoCacheInstance.LOG_TAG, "隐藏loading")
                        //loading 打点
                        if (videoInfo != null) {
                            videoInfo.loadTime = System.currentTimeMillis() - videoInfo.startTime
                            if (videoInfo.loadTimeFromPreload <= 0L) {
                                videoInfo.loadTimeFromPreload = System.currentTimeMillis() - videoInfo.endTime
                            }
                            PetVideoUbt.reportVideoPlay(videoInfo)
                        }
                    } else {
                        // Without auto-play this records the preload time once: with endTime 5000
                        // and now 5800, loadTimeFromPreload becomes 800, and later READY events
                        // skip this because the value is now positive.
                        if (videoInfo?.endTime ?: 0L > 0 && (videoInfo?.loadTimeFromPreload ?: 0L) <= 0) {
                            videoInfo?.loadTimeFromPreload = System.currentTimeMillis() - (videoInfo?.endTime ?: 0L)
                            Logger.log(PetVideoCacheInstance.LOG_TAG, "预加载时间---${(videoInfo?.loadTimeFromPreload ?: 0L)}")
                        }
                    }
                    "播放器可以立即从当前位置开始"
                }
                else -> return
            }
            Logger.log(PetVideoCacheInstance.LOG_TAG, playStateDescription)
        }

        override fun onTracksChanged(tracks: Tracks) {
        }

        /**
         * An error is reported through the same reportVideoPlay call as a successful start,
         * carrying the error name, message and numeric code.
         */
        override fun onPlayerError(error: PlaybackException) {

            videoInfo?.apply {
                this.errorMsg = "${error.errorCodeName}----${error.message}"
                this.code = error.errorCode.toString()
                PetVideoUbt.reportVideoPlay(this)
            }
            val cause: Throwable? = error.cause
            LogUtils.logError(
                "萌宠视频错误--onPlayerError--" + error.errorCode + "-----" + error.errorCodeName
            )
            if (cause is HttpDataSource.HttpDataSourceException) {
                // An HTTP error occurred.
                val invalidResponseCode = cause is HttpDataSource.InvalidResponseCodeException
            }
        }

    }
}

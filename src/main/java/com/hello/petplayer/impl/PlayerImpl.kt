package com.hello.petplayer.impl

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import com.hello.petplayer.IPlayer
import com.hello.petplayer.PlayerParams
import com.hello.petplayer.impl.callback.PetPlayListener
import com.hello.petplayer.ubt.PetVideoUbt
import kotlin.math.roundToInt

/**
 * Base of the players. It keeps the report info and the prepared flag, turns the IPlayer listener
 * setters into the add calls an implementation overrides, and hands the ExoPlayer's events to the
 * MediaPlayer-style listeners once one of those is set.
 */
abstract class PlayerImpl(context: Context, params: PlayerParams?) : IPlayer {

    private var info: PetVideoUbt.VideoInfo? = null
    // Set by prepare, cleared by a new data source, stop, reset and release.
    private var prepared = false
    private var readyReported = false
    private var eventsAttached = false
    private var onCompletionListener: IPlayer.OnCompletionListener? = null
    private var onErrorListener: IPlayer.OnErrorListener? = null
    private var onPreparedListener: IPlayer.OnPreparedListener? = null
    private var onVideoSizeChangedListener: IPlayer.OnVideoSizeChangedListener? = null

    private val events = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Prepared is reported once per prepare, at the first READY.
            if (playbackState == Player.STATE_READY && !readyReported) {
                readyReported = true
                onPreparedListener?.onPrepared(this@PlayerImpl)
            } else if (playbackState == Player.STATE_ENDED) {
                onCompletionListener?.onCompletion(this@PlayerImpl)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            onErrorListener?.onError(this@PlayerImpl, error.errorCode, error.message)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // The pixel ratio as a fraction over 1000.
            val ratio = videoSize.pixelWidthHeightRatio
            onVideoSizeChangedListener?.onVideoSizeChanged(
                this@PlayerImpl, videoSize.width, videoSize.height, (ratio * 1000).roundToInt(), 1000f, ratio
            )
        }
    }

    abstract fun getPlayer(): ExoPlayer

    abstract fun addPlayListener(listener: PetPlayListener)

    abstract fun isLooping(): Boolean

    override fun getExoPlayer(): ExoPlayer = getPlayer()

    protected fun videoInfo(): PetVideoUbt.VideoInfo? = info

    override fun setVideoInfo(videoInfo: PetVideoUbt.VideoInfo?) {
        info = videoInfo
    }

    override fun setPlayListener(playListener: PetPlayListener) {
        addPlayListener(playListener)
    }

    override fun setQoEListener(qoEListener: PetVideoQoEListener) {
        addQoEListener(qoEListener)
    }

    /**
     * The base keeps no QoE listeners; the implementation registers them with its player.
     */
    open fun addQoEListener(analyticsListener: PetVideoQoEListener) {
    }

    override fun setDataSource(context: Context, uri: Uri) {
        prepared = false
    }

    override fun setDataSource(context: Context, uri: Uri, headers: MutableMap<String, String>) {
        prepared = false
    }

    override fun setDataSource(path: String) {
        prepared = false
    }

    /**
     * The base keeps no play state of its own for setPlayWhenReady, start, pause and seekTo.
     */
    open fun setPlayWhenReady(playWhenReady: Boolean) {
    }

    override fun prepare() {
        prepared = true
        readyReported = false
    }

    /**
     * ExoPlayer prepares in the background anyway: this prepares and starts, so playback begins
     * as soon as the media is ready.
     */
    override fun prepareAsync() {
        prepare()
        start()
    }

    override fun isPrepared(): Boolean = prepared

    override fun start() {
    }

    /**
     * Goes on playing after a pause, as start does.
     */
    override fun resume() {
        start()
    }

    override fun pause() {
    }

    override fun seekTo(msec: Long) {
    }

    override fun stop() {
        prepared = false
    }

    open fun reset() {
        prepared = false
    }

    override fun release() {
        prepared = false
        onCompletionListener = null
        onErrorListener = null
        onPreparedListener = null
        onVideoSizeChangedListener = null
    }

    override fun setMuted(muted: Boolean) {
        getExoPlayer().volume = if (muted) 0f else 1f
    }

    override fun setOnCompletionListener(listener: IPlayer.OnCompletionListener?) {
        onCompletionListener = listener
        attachEvents()
    }

    override fun setOnErrorListener(listener: IPlayer.OnErrorListener?) {
        onErrorListener = listener
        attachEvents()
    }

    override fun setOnPreparedListener(listener: IPlayer.OnPreparedListener?) {
        onPreparedListener = listener
        attachEvents()
    }

    override fun setOnVideoSizeChangedListener(listener: IPlayer.OnVideoSizeChangedListener?) {
        onVideoSizeChangedListener = listener
        attachEvents()
    }

    private fun attachEvents() {
        if (!eventsAttached) {
            eventsAttached = true
            getExoPlayer().addListener(events)
        }
    }
}

/*
 * Receives ExoPlayer analytics callbacks, once PlayerImpl's setQoEListener hands this listener to
 * the player, and turns three of them into log lines at info, warn and error level.
 */
package com.hello.petplayer.impl

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.hello.petplayer.LogUtils
import java.io.IOException

/**
 * Logs the quality of a playback: when the first frame is drawn, dropped frames and failed loads.
 */
class PetVideoQoEListener : AnalyticsListener {

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        // The time logged is the playback position at the first frame, not renderTimeMs.
        LogUtils.logInfo("QoE 首帧渲染 at ${eventTime.currentPlaybackPositionMs}ms")
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // The count covers the elapsed window, so 5 in 1000ms means five frames lost in one
        // second.
        LogUtils.logWarn("QoE 丢帧 $droppedFrames in ${elapsedMs}ms")
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Logged whether or not the load was canceled.
        LogUtils.logError("QoE 加载失败 ${loadEventInfo.uri} -- ${error.message}")
    }
}

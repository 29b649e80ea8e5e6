/*
 * Previews a chosen video and, when the finish button is pressed, produces the file to keep. trim
 * reads the video's duration; a video within the limit is passed back by its own path, and a
 * longer one is cut from its start to the limit into a new file in the cache directory. The
 * composer's results are posted back to the view before the listener hears them. The host must
 * call initVideoByURI before finish does anything, and it drives onVideoPause and onDestroy from
 * its own lifecycle.
 */
package com.pet.circle.main.video.widget

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.daasuu.mp4compose.composer.Mp4Composer
import com.hello.pet.R
import com.pet.circle.main.config.MAX_VIDEO_DURATION_SECONDS
import com.pet.circle.main.config.ONE_SECOND_MILLIS
import com.pet.circle.main.config.VIDEO_EXTENSION
import com.pet.circle.main.utils.interfaces.VideoTrimListener
import java.io.File

/**
 * 视频裁剪: previews the video; "完成" keeps at most MAX_VIDEO_DURATION_SECONDS of it (a shorter
 * video is kept whole) and "取消" gives it up. The listener hears the outcome.
 */
class VideoTrimmerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var listener: VideoTrimListener? = null
    private var videoUri: Uri? = null
    private var restoreState = false
    private val videoView: VideoView

    init {
        LayoutInflater.from(context).inflate(R.layout.video_trimmer_view, this, true)
        videoView = findViewById(R.id.video_loader)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { listener?.onTrimCancel() }
        findViewById<TextView>(R.id.finishBtn).setOnClickListener { trim() }
    }

    fun setOnTrimVideoListener(listener: VideoTrimListener) {
        this.listener = listener
    }

    fun initVideoByURI(uri: Uri) {
        videoUri = uri
        videoView.setVideoURI(uri)
        videoView.start()
    }

    /**
     * Returns the duration in milliseconds, or 0 when the file can't be read; the finally block
     * releases the retriever on every path.
     */
    private fun durationMs(path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    private fun trim() {
        // With no URI, or a URI without a path, pressing finish does nothing and the listener
        // hears nothing.
        val path = videoUri?.path ?: return
        listener?.onTrimStart()
        val maxMs = MAX_VIDEO_DURATION_SECONDS * ONE_SECOND_MILLIS
        // An unreadable file yields 0 here and is passed on uncut. Example: if maxMs is 15000, a
        // 9000 ms clip returns its own path, while a 20000 ms clip is cut to its first 15000 ms.
        if (durationMs(path) <= maxMs) {
            listener?.onTrimSuccess(path)
            return
        }
        // The timestamp gives each output a new name, so an earlier trim's file is not
        // overwritten.
        val output = File(context.cacheDir, "trim_${System.currentTimeMillis()}.$VIDEO_EXTENSION").absolutePath
        Mp4Composer(path, output).trim(0, maxMs).listener(object : Mp4Composer.Listener {
            override fun onProgress(progress: Double) {}

            override fun onCurrentWrittenVideoTime(timeUs: Long) {}

            override fun onCompleted() {
                // Composer callbacks may arrive off the UI thread; post moves each outcome onto
                // the view's thread before the listener runs.
                post { listener?.onTrimSuccess(output) }
            }

            override fun onCanceled() {
                post { listener?.onTrimCancel() }
            }

            override fun onFailed(exception: Exception) {
                post { listener?.onTrimError() }
            }
        }).start()
    }

    fun onVideoPause() {
        // Pauses only a video that is playing, so a second call, or a call before playback starts,
        // does nothing.
        if (videoView.isPlaying) {
            videoView.pause()
        }
    }

    fun setRestoreState(restore: Boolean) {
        restoreState = restore
    }

    fun onDestroy() {
        videoView.stopPlayback()
    }
}

/*
 * Prepares a picked video by either re-encoding it with Mp4Composer into a cache temp file or
 * handing back the source path unchanged. start clears the temp directory and asks
 * computeTargetSize whether the long side exceeds 1280. If it does, the video is encoded as AVC at
 * that size with a capped bitrate. Results reach VideoCompressCallback on the UI thread: onSuccess
 * gets the output or source path, onFailure gets a message, and progress goes through
 * onSizeChanged. onStart runs on the caller's thread.
 */
package com.pet.circle.main.utils

import android.content.Context
import com.blankj.utilcode.util.FileUtils
import com.daasuu.mp4compose.VideoFormatMimeType
import com.daasuu.mp4compose.composer.Mp4Composer
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.publicbundle.logger.Logger
import com.pet.circle.main.model.MtVideoDTO
import java.io.File
import kotlin.concurrent.thread
import org.jetbrains.anko.runOnUiThread

/**
 * The source DTO, temp file name and output path are fixed at construction from videoUrl and the
 * current time. Each instance therefore writes to its own output name.
 */
class VideoCompressHelper(var context: Context, var videoUrl: String, var callback: VideoCompressCallback? = null) {

    companion object {
        /**
         * Every instance shares this directory under cacheDir.
         */
        fun getTempDirPath(context: Context) =
                    "${context.cacheDir.absolutePath}${File.separator}${TEMP_DIR_NAME}"
        const val TEMP_DIR_NAME = "mt_video_temp"
        private const val compressProcessKey = "video_compress_process"
        private const val compressPointKey = "compress_point"
        private const val LOG_TAG = "media"
    }

    /**
     * Set only once output exists, by parsing outputPath.
     */
    private var tempVideo: MtVideoDTO? = null

    //临时文件名称 = md5(videoUrl + 当前时间)
    private val tempFileName =
        MD5Utils.md5("${videoUrl}" + "video_${System.currentTimeMillis()}")
    //压缩源
    private val sourceVideo: MtVideoDTO? = parseVideoDto(videoUrl)
    //临时目录
    private val tempDir: String = getTempDirPath(context)
    //压缩目标
    private val outputPath = buildOutputPath()

    interface VideoCompressCallback {
        fun onStart()
        fun onSizeChanged(width: Int, height: Int)
        fun onSuccess(newVideoUrl: String)
        fun onFailure(error: String)
    }

    private fun runOnUiThread(block: () -> Unit) {
        context.runOnUiThread { block() }
    }

    private fun callBackSuccess(res: String) {
        runOnUiThread {
            callback?.onSuccess(res)
        }
    }

    private fun callBackFail(error: String?) {
        runOnUiThread {
            // A null or blank message is replaced so onFailure always receives text.
            callback?.onFailure((error ?: "").ifBlank { "无报错信息" })
        }
    }

    private fun clearTempDir() {
        // Deletes everything in the shared directory, including files written by earlier helpers.
        FileUtils.deleteAllInDir(tempDir)
    }

    private fun notifyOutputReady() {
        // The !! throws if the output cannot be parsed. This runs on the encoder or copy thread;
        // only the callback is moved to the UI thread.
        tempVideo = parseVideoDto(outputPath)
        callBackSuccess(tempVideo?.videoUrl!!)
    }

    /**
     * Copies on a new thread and reports the copied file the same way an encode result is
     * reported.
     */
    private fun copyFileToTempPath() {
        val runCopyFile = {
            //尝试拷贝到output目录
            val isCopied = FileUtils.copy(sourceVideo?.videoUrl, outputPath)
            if (isCopied) {
                notifyOutputReady()
            } else {
                callBackFail(null)
            }
        }
        thread {
            runCopyFile()
        }
    }

    private fun getTargetBitrate(): Long {
        val maxVideoBitrateAllowed = 4194304
        // Requires sourceVideo and its bitrate to be non-null. The result never exceeds
        // maxVideoBitrateAllowed.
        val bitrate: Long = sourceVideo?.videoBitrate!!
        return if (bitrate > maxVideoBitrateAllowed) {
            maxVideoBitrateAllowed.toLong()
        } else {
            bitrate
        }
    }

    /**
     * Returns null when no resize is needed. Example: a 1080×1920 source is swapped to 1920×1080,
     * giving a scale of 1.5 and a short side of 720. Because the source is portrait, the result
     * becomes 720×1280.
     */
    private fun computeTargetSize(): Pair<Int, Int>? {
        val videoMaxSize = 1280
        var outWidth = sourceVideo?.videoWidth!!
        var outHeight = sourceVideo?.videoHeight!!
        val sourceMaxSize = outWidth.coerceAtLeast(outHeight)
        //不需要处理
        if (sourceMaxSize <= videoMaxSize) {
            return null
        }
        //需要转换
        Logger.debug(LOG_TAG, "before $$outWidth * $$outHeight")
        var sourceMinSize: Int
        if (outWidth < outHeight) {
            sourceMinSize = outWidth
            outWidth = outHeight
            outHeight = sourceMinSize
        }
        //长边缩放到 1280，短边等比缩放
        val scale = outWidth / videoMaxSize.toFloat()
        var targetWidth = videoMaxSize
        var targetHeight = (outHeight / scale).toInt()
        // Reads the unswapped source dimensions to restore the original orientation.
        if (sourceVideo.videoWidth < sourceVideo.videoHeight) {
            targetWidth = targetHeight
            targetHeight = videoMaxSize
        }
        // With rotation 90 or 270 the pair is swapped, for example 1920×1080 -> 720×1280.
        if (sourceVideo?.videoRotation == 90 || sourceVideo?.videoRotation == 270) {
            val temp = targetHeight
            targetHeight = targetWidth
            targetWidth = temp
        }
        Logger.debug(LOG_TAG, "after $targetWidth * $targetHeight, scale = $scale")
        return Pair(targetWidth, targetHeight)
    }

    /**
     * Runs during property initialisation, so tempDir and tempFileName must stay declared above
     * outputPath. It also creates the directory if needed.
     */
    private fun buildOutputPath(): String {
        FileUtils.createOrExistsDir(tempDir)
        return "$tempDir${File.separator}$tempFileName.mp4"
    }

    fun start() {
        callback?.onStart()
        HiLogger.e(LOG_TAG, sourceVideo?.videoUrl)
        val startTime = System.currentTimeMillis()
        //清理输出目录
        clearTempDir()
        val targetSize = computeTargetSize()
        if (targetSize != null) {
            val targetBitrate = getTargetBitrate()
            Mp4Composer(sourceVideo?.videoUrl!!, outputPath)
                    .size(targetSize.first, targetSize.second)
                    .videoBitrate(targetBitrate.toInt())//视频码率
                    .videoFormatMimeType(VideoFormatMimeType.AVC)
                    .listener(object : Mp4Composer.Listener {
                        override fun onCompleted() {
                            notifyOutputReady()
                        }

                        override fun onProgress(progress: Double) {
                            runOnUiThread {
                                // Progress from 0 to 1 is turned into a percentage and passed as
                                // width, with 100 as height.
                                callback?.onSizeChanged((progress * 100).toInt(), 100)
                            }
                        }
                        override fun onCanceled() {
                        }
                        override fun onFailed(exception: Exception) {
                            callBackFail(exception.message)
                        }
                        override fun onCurrentWrittenVideoTime(time: Long) {
                        }
                    })
                    .start()
        } else {
            Logger.debug(LOG_TAG, "media source is less than 720p, don't need to convert it")
            //视频小于 720P 直接使用
            callBackSuccess(sourceVideo?.videoUrl!!)
        }
    }
}

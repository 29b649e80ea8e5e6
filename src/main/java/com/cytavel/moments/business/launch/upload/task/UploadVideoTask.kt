/*
 * Uploads a video file to VIDEO_DIR as a publish-chain step and keeps the OSS task handle so the
 * upload can be cancelled. run records dimensions, size and path in
 * PostCardClickUBT.uploadVideoMap, then starts FileUploader. Progress goes to the chain listener
 * on a 0–100 scale. Success writes URL, orientation and dimensions into the card's video model and
 * calls chain.proceed(); failure logs to HuskyAPM and reports videoUploadFailed. onFailure and
 * onSuccess write their stats before checking chain.isCancelled(), and once the chain is cancelled
 * every callback returns early, so no further listener calls or card changes come from this task.
 */
package com.cytavel.moments.business.launch.upload.task

import android.content.Context

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener
import com.luck.picture.lib.entity.LocalMedia
import com.pet.circle.main.config.VIDEO_DIR
import com.pet.circle.main.model.PostCardVideoModel
import com.pet.circle.main.publishtask.IPublishTask
import com.pet.circle.main.publishtask.PublishChain
import com.pet.circle.main.publishtask.PublishCode
import com.pet.circle.main.ubt.PostCardClickUBT
import com.pet.circle.main.upload.FileUploader
import com.pet.circle.main.utils.Util

class UploadVideoTask(
    var context: Context,
    var video: LocalMedia,
    var videoLocalFilePath: String
): IPublishTask {

    /**
     * Set in onTaskCreated and cleared on success or failure, so cancelUpload does nothing before
     * the task exists or after it ends.
     */
    var uploadTask: OSSAsyncTask<PutObjectResult>? = null

    private fun getVideoOrientation(media: LocalMedia): String {
        // Equal sides count as vertical: 1920x1080 gives "horizontal", while 1080x1920 or
        // 1080x1080 give "vertical".
        return if (media.width > media.height) "horizontal" else "vertical"
    }

    override fun run(chain: PublishChain) {
        HiLogger.e("fwc", "UploadVideoTask")
        PostCardClickUBT.uploadVideoMap["width"] = video.width.toString()
        PostCardClickUBT.uploadVideoMap["height"] = video.height.toString()
        PostCardClickUBT.uploadVideoMap["srcSize"] = Util.formatSize(video.size)
        PostCardClickUBT.uploadVideoMap["localPath"] = videoLocalFilePath

        val startTime = System.currentTimeMillis()
        val orientation = getVideoOrientation(video)
        FileUploader.uploadFile(context, VIDEO_DIR, videoLocalFilePath, object :
            UploadStateListener {
            override fun onProgress(currentSize: Long, totalSize: Long, progress: Int) {
                if (chain.isCancelled()) {
                    return
                }
                // Progress is forwarded with a fixed maximum of 100.
                chain.listener?.onProgress(progress, 100)
            }

            override fun onTaskCreated(task: OSSAsyncTask<PutObjectResult>) {
                // When the chain is already cancelled, the handle is not stored, so cancelUpload
                // has nothing to cancel.
                if (chain.isCancelled()) {
                    return
                }
                uploadTask = task
            }

            override fun onFailure(e: java.lang.Exception) {
                PostCardClickUBT.uploadVideoMap["uploadResult"] = "1"
                PostCardClickUBT.uploadVideoMap["uploadfailMsg"] = e.message.toString()

                if (chain.isCancelled()) {
                    return
                }
                // A failure in APM logging is swallowed, so the listener still receives onError.
                try {
                    HuskyAPM.saveCustomLog("oss_fail", hashMapOf("info" to e.message))
                } catch (ex: Exception) {
                    // ignore
                }
                chain.listener?.onError(PublishCode.videoUploadFailed, "上传视频失败")
                uploadTask = null
            }

            override fun onSuccess(url: String) {
                PostCardClickUBT.uploadVideoMap["url"] = url
                PostCardClickUBT.uploadVideoMap["uploadDuration"] = (System.currentTimeMillis() - startTime).toString()
                PostCardClickUBT.uploadVideoMap["uploadResult"] = "0"

                if (chain.isCancelled()) {
                    return
                }

                // If the cover upload ran first, the model already exists and its coverUrl is
                // kept. Width and height are replaced by the video's own values.
                if (chain.postCard.videos == null) {
                    chain.postCard.videos = PostCardVideoModel(url, "", orientation, video.width.toString(), video.height.toString())
                } else {
                    chain.postCard.videos?.url = url
                    chain.postCard.videos?.orientation = orientation
                    chain.postCard.videos?.width = video.width.toString()
                    chain.postCard.videos?.height = video.height.toString()
                }
                // Cleared before proceeding, so a later cancelUpload does not touch a finished
                // task.
                uploadTask = null
                chain.proceed()
            }
        })

    }

    /**
     * Cancels only the OSS upload; it does not mark the chain as cancelled.
     */
    fun cancelUpload() {
        uploadTask?.cancel()
    }

}

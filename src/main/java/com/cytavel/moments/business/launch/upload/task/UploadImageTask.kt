/*
 * Uploads one local image as a publish-chain step, either as a post picture or as a video cover.
 * It first reads the image's pixel size without decoding the pixels. It then writes size and path
 * into PostCardClickUBT's per-path image entry and passes the file to FileUploader. On success it
 * records the URL and duration and, unless the chain was cancelled, adds a picture model or fills
 * the cover fields of the card's video model before calling chain.proceed(). On failure it reports
 * imageUploadFailed to the chain listener and records the error message.
 */
package com.cytavel.moments.business.launch.upload.task

import android.content.Context
import android.graphics.BitmapFactory

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.routerprotocol.service.postcard.service.UploadStateListener
import com.pet.circle.main.config.COVER_DIR
import com.pet.circle.main.config.PICTURE_DIR
import com.pet.circle.main.model.PostCardPicModel
import com.pet.circle.main.model.PostCardVideoModel
import com.pet.circle.main.publishtask.IPublishTask
import com.pet.circle.main.publishtask.PublishChain
import com.pet.circle.main.publishtask.PublishCode
import com.pet.circle.main.ubt.PostCardClickUBT
import com.pet.circle.main.upload.FileUploader
import com.pet.circle.main.utils.Util

import java.io.File

class UploadImageTask(
    var context: Context,
    val picOrVideoCover: Boolean,
    var localFilePath: String
): IPublishTask {

    override fun run(chain: PublishChain) {
        HiLogger.e("fwc", "UploadImageTask")
        HiLogger.b("upload--> 开始上传图片 $localFilePath")
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth/outHeight,
        // which stay -1 if the file cannot be decoded.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(localFilePath, options)

        // Captured before the upload so the success callback builds the models from these values.
        val width = options.outWidth
        val height = options.outHeight

        // getImageInfoEntity may return null for this path, and the safe calls then skip each stat
        // field.
        PostCardClickUBT.getImageInfoEntity(localFilePath)?.width = options.outWidth.toString()
        PostCardClickUBT.getImageInfoEntity(localFilePath)?.height = options.outHeight.toString()
        PostCardClickUBT.getImageInfoEntity(localFilePath)?.size = Util.formatSize(File(localFilePath).length())
        PostCardClickUBT.getImageInfoEntity(localFilePath)?.localPath = localFilePath

        // Start point for the uploadDuring value computed in onSuccess.
        val picUploadStartTime = System.currentTimeMillis()

        // True selects PICTURE_DIR and false COVER_DIR; the same flag decides in onSuccess whether
        // the URL becomes a picture or a video cover.
        val dirName = if (picOrVideoCover) PICTURE_DIR else COVER_DIR

        FileUploader.uploadFile(context, dirName, localFilePath, object : UploadStateListener {
            override fun onProgress(currentSize: Long, totalSize: Long, progress: Int) {
                HiLogger.e("fwc", "upload image $progress")
            }

            override fun onTaskCreated(task: OSSAsyncTask<PutObjectResult>) {

            }

            override fun onSuccess(url: String) {
                HiLogger.b("upload--> 成功上传图片 $localFilePath")
                PostCardClickUBT.getImageInfoEntity(localFilePath)?.url = url
                PostCardClickUBT.getImageInfoEntity(localFilePath)?.uploadDuring =
                    (System.currentTimeMillis() - picUploadStartTime).toString()
                // 0 marks success here, and onFailure writes 1.
                PostCardClickUBT.getImageInfoEntity(localFilePath)?.uploadResult = 0
                PostCardClickUBT.addImageInfoList(PostCardClickUBT.getImageInfoEntity(localFilePath))

                // Stats are recorded even for a cancelled chain, but the card is left unchanged
                // and the chain is not advanced.
                if (chain.isCancelled()) {
                    return
                }

                if (picOrVideoCover) {
                    // The list is created lazily, so the first uploaded picture yields a
                    // one-element list.
                    if (chain.postCard.pictures == null) {
                        chain.postCard.pictures = ArrayList()
                    }
                    chain.postCard.pictures?.add(
                        PostCardPicModel(
                            url = url,
                            width = width.toString(),
                            height = height.toString()
                        )
                    )
                } else {
                    if (chain.postCard.videos == null) {
                        // No video model yet, so one is created holding only the cover URL and
                        // dimensions, with the other strings empty.
                        chain.postCard.videos =
                            PostCardVideoModel("", url, "", width.toString(), height.toString())
                    } else {
                        // An existing model keeps its video URL; only the cover fields change.
                        // UploadVideoTask also writes width/height, so whichever task finishes
                        // later sets them.
                        chain.postCard.videos?.coverUrl = url
                        chain.postCard.videos?.width = width.toString()
                        chain.postCard.videos?.height = height.toString()
                    }
                }
                // Only the success path calls proceed; this task itself never advances the chain
                // after onFailure.
                chain.proceed()
            }

            override fun onFailure(e: java.lang.Exception) {
                // The error is reported to the listener before the failure stats are written.
                chain.listener?.onError(PublishCode.imageUploadFailed, "图片上传失败")
                PostCardClickUBT.getImageInfoEntity(localFilePath)?.uploadResult = 1
                PostCardClickUBT.getImageInfoEntity(localFilePath)?.failMsg = e.message
            }

        })

    }

}

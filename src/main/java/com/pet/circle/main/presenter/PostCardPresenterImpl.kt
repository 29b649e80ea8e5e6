/*
 * Drives posting a card of text with images or one video. uploadPictures checks the input, fills a
 * PostCardPublishRequest and builds an ordered task list (StartPublishTask, then upload tasks,
 * then PublishTask), which PublishChain runs on a background thread. The presenter is also the
 * chain's PublishListener, so onStart, onError, onSuccess and onFinish move the shared state field
 * and update the view on the UI thread. Tracking values go into PostCardClickUBT's shared maps,
 * chosen by mContentType, which uploadPictures sets before the chain starts. publishPost must run
 * before uploadPictures for its catHouseId to reach the request.
 */
package com.pet.circle.main.presenter

import android.content.Context
import android.text.TextUtils
import com.hello.pet.R
import com.hello.pet.support.ubt.PetRecTraceManager
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.moments.business.launch.upload.task.UploadImageTask
import com.cytavel.moments.business.launch.upload.task.UploadVideoTask
import com.cytavel.publicbundle.logger.Logger
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.pet.circle.main.model.PostCardPublishRequest
import com.pet.circle.main.model.PublishContentType
import com.pet.circle.main.model.PublishResponse
import com.pet.circle.main.publishtask.IPublishTask
import com.pet.circle.main.publishtask.PublishChain
import com.pet.circle.main.publishtask.PublishListener
import com.pet.circle.main.publishtask.tasks.PublishTask
import com.pet.circle.main.publishtask.tasks.StartPublishTask
import com.pet.circle.main.ubt.ImageInfoEntity
import com.pet.circle.main.ubt.PostCardClickUBT
import com.pet.circle.main.upload.UploadClient
import com.pet.circle.main.utils.runInBackground
import org.jetbrains.anko.runOnUiThread

class PostCardPresenterImpl(
    context: Context,
    view: IPostCardPresenter.IView?
) : AbstractMustLoginPresenter(context, view), IPostCardPresenter,
    PublishListener {
    /**
     * Set from the constructor in init and replaceable through setView; every call on it is
     * null-safe, so messages are dropped while no view is attached.
     */
    private var view: IPostCardPresenter.IView? = null
    /**
     * Stored by publishPost and read when uploadPictures builds the request.
     */
    private var catHouseId: String? = null

    private var catHouseName: String? = null

    private val STATE_IDLE = 0
    private val STATE_UPLOADING = 1
    private val STATE_PUBLISHING = 2
    /**
     * isPublishing reports true whenever this is not STATE_IDLE.
     */
    private var state = STATE_IDLE
    internal var traceId: String? = null

    init {
        this.view = view
    }

    /**
     * 格式化时长
     */
    private fun formatDuration(duration: Int): String {
        // Whole minutes are shown in minutes, anything else in seconds: 300 gives "5分钟", 90 gives
        // "90秒".
        return if (duration % 60 == 0) {
            "${duration / 60}分钟"
        } else {
            "${duration}秒"
        }
    }

    /**
     * 验证视频文件是否有效
     */
    private fun isValidVideo(media: LocalMedia): Boolean {
        // 验证视频路径
        if (media.realPath.isNullOrEmpty()) {
            view?.showMessage("无法获取视频路径，请重新选择")
            return false
        }

        // 验证视频时长（最长5分钟 = 300秒 = 300000毫秒）
        val maxDuration = 300000L // 5分钟
        // Durations are in milliseconds, so anything under one second fails.
        if (media.duration < 1000) {
            view?.showMessage("视频过短，请重新选择")
            return false
        }
        // Compares whole seconds, so 300999 ms truncates to 300 and passes, while 301000 ms gives
        // 301 and is rejected with "5分钟".
        if (media.duration / 1000 > maxDuration / 1000) {
            view?.showMessage("视频最长${formatDuration(maxDuration.toInt() / 1000)}，请重新选择")
            return false
        }

        return true
    }

    override fun publish() {
        // Only refreshes the upload client's configuration; no upload starts here.
        UploadClient.instance.updateConfig()
    }

    override fun onProgress(percent: Int, eta: Int) {
        HiLogger.log("发布正在处理中\\n${percent}%\"")
    }

    override fun onError(errCode: Int, errMsg: String?) {
        // A value of 0 means video and 1 means images or text only; each post sets it.
        if (PostCardClickUBT.mContentType == 0) {
            // errMsg.toString() records the text "null" when no message was given.
            PostCardClickUBT.uploadVideoMap.put("publishResult", "1")
            PostCardClickUBT.uploadVideoMap.put("publishFailCode", errCode.toString())
            PostCardClickUBT.uploadVideoMap.put("publishFailMsg", errMsg.toString())
            PostCardClickUBT.submitTrackUploadVideo()
        } else if (PostCardClickUBT.mContentType == 1) {
            PostCardClickUBT.uploadImageMap.put("state", "1")
            PostCardClickUBT.uploadImageMap.put("publishFailCode", errCode.toString())
            PostCardClickUBT.uploadImageMap.put("publishFailMsg", errMsg.toString())
            PostCardClickUBT.submitTrackUploadImage()
        }
        state = STATE_IDLE
        // Listener callbacks can arrive on the chain's background thread, so view work is posted
        // to the UI thread.
        context.runOnUiThread {
            view?.hideLoading()
            // A null or empty message falls back to the generic failure string.
            if (errMsg.isNullOrEmpty()) {
                view?.showMessage(context.getString(R.string.post_card_publish_fail))
            } else {
                view?.showMessage(errMsg)
            }
        }
    }

    override fun onSuccess(publishResp: PublishResponse) {
        // Reported only when a trace manager exists for the current traceId.
        PetRecTraceManager.getRecTraceManager(traceId)
            ?.publicshSuccessTrackClick(publishResp.id.toString())
        if (PostCardClickUBT.mContentType == 0) {
            PostCardClickUBT.uploadVideoMap.put("publishResult", "0")
            PostCardClickUBT.submitTrackUploadVideo()
        } else if (PostCardClickUBT.mContentType == 1) {
            PostCardClickUBT.uploadImageMap.put("state", "0")
            PostCardClickUBT.submitTrackUploadImage()
        }
        state = STATE_IDLE
        context.runOnUiThread {
            view?.hideLoading()
            view?.showMessage(context.getString(R.string.post_card_publish_success))
            view?.onPublishFinished()
        }
    }

    fun setView(view: IPostCardPresenter.IView?) {
        this.view = view
    }

    fun getView(): IPostCardPresenter.IView? {
        return view
    }

    fun setTraceId(traceId: String?) {
        this.traceId = traceId
    }

    /**
     * The ids are stored even when success is false; only the view callback depends on it.
     */
    override fun publishPost(catHouseId: String?, catHouseName: String?, success: Boolean) {
        this.catHouseId = catHouseId
        this.catHouseName = catHouseName
        if (success) {
            view?.onPublishSuccess(catHouseName)
        }
    }

    /**
     * 发布全部内容
     * 包括文字和图片或视频
     */
    override fun uploadPictures(
        content: String?, pictures: ArrayList<LocalMedia>?
    ) {
        // Rejects only when both the text and the media list are empty; a text-only post passes.
        if ((TextUtils.isEmpty(content) && (pictures == null || pictures.isEmpty()))) {
            view?.showMessage(context.getString(R.string.post_card_publish_content_empty))
            return
        }
        state = STATE_IDLE

        val postCardPublishRequest =
            PostCardPublishRequest()
        postCardPublishRequest.content = content
        // The house id goes into the request only when publishPost supplied a non-empty one.
        if (validateInput()) {
            postCardPublishRequest.catHouseId = catHouseId
        }
        val tasks = ArrayList<IPublishTask>()
        tasks.add(StartPublishTask(context))
        if (pictures?.isNotEmpty() == true) {
            // Only the first item decides the branch; a video post uploads just that item and
            // ignores the rest.
            if (PictureMimeType.isHasVideo(pictures[0]?.mimeType)) {
                PostCardClickUBT.mContentType = 0
                val media = pictures[0]!!
                // Returning here leaves mContentType at 0 but builds and submits no chain.
                if (!isValidVideo(media)) {
                    return
                }
                Logger.log("postCard--> mimeType=${media.mimeType}")
                PostCardClickUBT.uploadVideoMap["format"] = media.mimeType
                postCardPublishRequest.contentType = PublishContentType.VIDEO.value
                // The compressed file is uploaded when present, otherwise the original.
                val compressPath = media.compressPath
                tasks.add(
                    UploadVideoTask(
                        context, media, if (compressPath.isNullOrEmpty()) media.realPath else media.compressPath
                    )
                )
            } else {
                PostCardClickUBT.mContentType = 1
                postCardPublishRequest.contentType = PublishContentType.PIC_OR_TEXT.value
                pictures.forEach {
                    // The key comes from a string template, so a null realPath is stored under
                    // "null".
                    PostCardClickUBT.setImageInfoMap("${it?.realPath}", ImageInfoEntity())
                    PostCardClickUBT.getImageInfoEntity("${it?.realPath}")?.format = it?.mimeType
                    // An item without a real path is reported, as a video's is, and nothing is queued.
                    val realPath = it?.realPath
                    if (realPath.isNullOrEmpty()) {
                        view?.showMessage("无法获取图片路径，请重新选择")
                        return
                    }
                    tasks.add(UploadImageTask(context, true, realPath))
                }
            }
        } else {
            // No media means a text-only post, tracked like an image post.
            PostCardClickUBT.mContentType = 1
            postCardPublishRequest.contentType = PublishContentType.PIC_OR_TEXT.value
        }
        // Added last so the publish request runs after every upload task in the list.
        tasks.add(PublishTask(context, this))
        val chain =
            PublishChain(
                tasks,
                this,
                postCardPublishRequest
            )

        // submitTask runs off the UI thread; results come back only through this listener's
        // callbacks.
        runInBackground { chain.submitTask() }
    }

    override fun validateInput(): Boolean {
        return !TextUtils.isEmpty(catHouseId)
    }

    override fun cancelPublish() {
        if (!isLogin()) {
            notLoginOrTokenInvalidError()
        }
    }

    override fun onStart() {
        // Stays UPLOADING until onError, onSuccess or onFinish sets it back to idle.
        state = STATE_UPLOADING
        context.runOnUiThread { view?.showLoading("正在上传") }
    }

    override fun onFinish() {
        state = STATE_IDLE
        // Reached when the chain finishes without success or error, so the cancel message is
        // shown.
        context.runOnUiThread { view?.hideLoading(); view?.showMessage(context.getString(R.string.post_card_publish_cancel)) }
    }

    fun isPublishing(): Boolean {
        return state != STATE_IDLE
    }


}

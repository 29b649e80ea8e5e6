/*
 * Sends a post block's like, unlike, follow and comment requests, and plays the like animation.
 * Each public request method fills a new request model with its arguments, gets a Retrofit Call
 * for it from the lazily made service, and hands that Call to request. request awaits the answer
 * in this ViewModel's scope and passes it to the callback. onCleared cancels the scope, which
 * cancels any request coroutine still waiting. showLikeLottie works only on the views it is given
 * and shares no state with the requests.
 */
package com.hello.pet.livefeed.repo.model

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModel
import com.airbnb.lottie.LottieAnimationView
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.hello.pet.livefeed.repo.request.PetBlockFollowRequest
import com.hello.pet.livefeed.repo.response.PetBlockCancelFeedCommentRequest
import com.hello.pet.livefeed.repo.response.PetBlockCancelFeedPreferRequest
import com.hello.pet.livefeed.repo.response.PetBlockCreateFeedCommentRequest
import com.hello.pet.livefeed.repo.response.PetBlockFeedCommentEntity
import com.hello.pet.livefeed.repo.response.PetBlockFeedPreferRequest
import com.hello.pet.livefeed.repo.response.PetBlockFeedStarEntity
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentPageRequest
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentPageResp
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentReplyPageRequest
import com.hello.pet.livefeed.repo.response.PetBlockQueryFeedCommentReplyPageResp
import com.hello.pet.livefeed.repo.service.PetBlockDynamicApiService
import com.hello.pet.support.scope.PetScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Call

/**
 * The post blocks' actions on a post: like, unlike, follow the author, and the comment dialog's
 * comment pages, replies, new comments and deletes. Every callback gets (isSuccess, the server's
 * message, the answer's data) on the main thread.
 */
class PetBlockDynamicViewModel : ViewModel() {

    /**
     * Made on the first request, then reused for every later request from this ViewModel.
     */
    private val service: PetBlockDynamicApiService by lazy { PetBlockDynamicApiService.getService() }
    /**
     * Owns every request coroutine this ViewModel starts; onCleared cancels it, so nothing can be
     * launched in it after the ViewModel is cleared.
     */
    private val scope = PetScope()

    /** 点赞 */
    fun createFeedPrefer(
        feedId: String,
        feedUserId: String,
        callback: (isSuccess: Boolean, errMsg: String?, data: List<PetBlockFeedStarEntity>?) -> Unit
    ) {
        request(service.feedPrefer(PetBlockFeedPreferRequest().also {
            it.feedId = feedId
            it.feedUserId = feedUserId
        }), callback)
    }

    /** 取消点赞 */
    fun cancelFeedPrefer(
        feedId: String,
        feedUserId: String,
        callback: (isSuccess: Boolean, errMsg: String?, data: List<PetBlockFeedStarEntity>?) -> Unit
    ) {
        request(service.cancelFeedPrefer(PetBlockCancelFeedPreferRequest().also {
            it.feedId = feedId
            it.feedUserId = feedUserId
        }), callback)
    }

    /** 关注：userId follows followUserId; type 1 follows, any other type unfollows. */
    fun follow(
        userId: String,
        followUserId: String,
        type: Int,
        callback: (isSuccess: Boolean, errMsg: String?, data: Any?) -> Unit
    ) {
        // type is passed on as given, so the model's own default of 1 is always overwritten here.
        request(service.followUser(PetBlockFollowRequest().also {
            it.userId = userId
            it.followUserId = followUserId
            it.type = type
        }), callback)
    }

    /** 评论列表 */
    fun queryFeedCommentPage(
        feedId: String,
        curPage: Int,
        pageSize: Int,
        callback: (isSuccess: Boolean, errMsg: String?, data: PetBlockQueryFeedCommentPageResp?) -> Unit
    ) {
        // curPage and pageSize replace the model's defaults of 1 and 20; for example, curPage 2
        // with pageSize 20 asks for comments 21 to 40.
        request(service.queryFeedCommentPage(PetBlockQueryFeedCommentPageRequest().also {
            it.feedId = feedId
            it.curPage = curPage
            it.pageSize = pageSize
        }), callback)
    }

    /** 评论的回复列表 */
    fun queryFeedCommentReplyPage(
        feedId: String,
        commentId: String,
        curPage: Int,
        pageSize: Int,
        callback: (isSuccess: Boolean, errMsg: String?, data: PetBlockQueryFeedCommentReplyPageResp?) -> Unit
    ) {
        // Replaces the model's defaults of page 1 and size 5; commentId picks the comment whose
        // replies are listed.
        request(service.queryFeedCommentReplyPage(PetBlockQueryFeedCommentReplyPageRequest().also {
            it.feedId = feedId
            it.commentId = commentId
            it.curPage = curPage
            it.pageSize = pageSize
        }), callback)
    }

    /** 发表评论；parentId and replyUserId are set for a reply. The answer holds the new comment. */
    fun createFeedComment(
        feedId: String,
        feedUserId: String,
        content: String,
        parentId: String?,
        replyUserId: String?,
        callback: (isSuccess: Boolean, errMsg: String?, data: List<PetBlockFeedCommentEntity>?) -> Unit
    ) {
        // parentId and replyUserId go through as given, null included, so a top-level comment is
        // sent with both null.
        request(service.createFeedComment(PetBlockCreateFeedCommentRequest().also {
            it.feedId = feedId
            it.feedUserId = feedUserId
            it.content = content
            it.parentId = parentId
            it.replyUserId = replyUserId
        }), callback)
    }

    /** 删除自己的评论 */
    fun cancelFeedComment(
        feedId: String,
        commentId: String,
        callback: (isSuccess: Boolean, errMsg: String?, data: Any?) -> Unit
    ) {
        request(service.cancelFeedComment(PetBlockCancelFeedCommentRequest().also {
            it.feedId = feedId
            it.commentId = commentId
        }), callback)
    }

    /**
     * Shows the like state change: a like plays the Lottie over the heart, then shows the heart
     * again; an unlike (or a Lottie with no animation loaded) shows the heart at once. onEnd runs
     * when the heart is back.
     */
    fun showLikeLottie(isLike: Boolean, ivLike: ImageView, lavLike: LottieAnimationView, onEnd: () -> Unit) {
        // Drops the listener of an earlier call, so if a new call comes while the last animation
        // still plays, that older onEnd never runs.
        lavLike.removeAllAnimatorListeners()
        // With no composition there is nothing to play, so the heart comes back at once and onEnd
        // runs before this method returns.
        if (!isLike || lavLike.composition == null) {
            lavLike.visibility = View.GONE
            ivLike.visibility = View.VISIBLE
            onEnd()
            return
        }
        // INVISIBLE, not GONE, keeps the heart's space, so the layout does not shift under the
        // playing animation.
        ivLike.visibility = View.INVISIBLE
        lavLike.visibility = View.VISIBLE
        lavLike.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener removes itself, so a later play on the same view cannot run this
                // onEnd a second time.
                lavLike.removeAllAnimatorListeners()
                lavLike.visibility = View.GONE
                ivLike.visibility = View.VISIBLE
                onEnd()
            }
        })
        lavLike.playAnimation()
    }

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }

    /**
     * Awaits the call inside scope, then passes the response's success flag, message and data to
     * the callback unchanged; the data type follows the Call's HiResponse type.
     */
    private fun <T> request(call: Call<HiResponse<T>>, callback: (Boolean, String?, T?) -> Unit) {
        scope.launch {
            val response = call.await()
            callback(response.isSuccess, response.msg, response.data)
        }
    }
}

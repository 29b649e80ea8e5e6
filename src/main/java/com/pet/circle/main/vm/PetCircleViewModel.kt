package com.pet.circle.main.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.pet.circle.main.api.PetCircleApiService
import com.pet.circle.main.entity.PetCircleCancelFeedCommentRequest
import com.pet.circle.main.entity.PetCircleCancelFeedPreferRequest
import com.pet.circle.main.entity.PetCircleCreateFeedCommentRequest
import com.pet.circle.main.entity.PetCircleDeleteFeedRequest
import com.pet.circle.main.entity.PetCircleFeedCommentEntity
import com.pet.circle.main.entity.PetCircleFeedListRequest
import com.pet.circle.main.entity.PetCircleFeedListResp
import com.pet.circle.main.entity.PetCircleFeedPreferRequest
import com.pet.circle.main.entity.PetCircleFeedStarEntity
import com.pet.circle.main.entity.PetCircleFollowFeedListRequest
import com.pet.circle.main.entity.PetCircleFollowRequest
import com.pet.circle.main.entity.PetCircleQueryFeedCommentPageRequest
import com.pet.circle.main.entity.PetCircleQueryFeedCommentPageResp
import com.pet.circle.main.entity.PetCircleQueryFeedCommentReplyPageRequest
import com.pet.circle.main.entity.PetCircleQueryFeedCommentReplyPageResp
import com.pet.circle.main.entity.PetCircleRecommendListRequest
import com.pet.circle.main.entity.PetCircleUnReadNumRequest
import com.pet.circle.main.entity.PetCircleUnReadNumResp
import com.pet.circle.main.entity.QueryRelationInfoRequest
import com.pet.circle.main.entity.QueryRelationInfoResp
import com.pet.circle.main.entity.Record
import com.pet.circle.main.utils.PetCircleUtils
import kotlinx.coroutines.launch
import retrofit2.Call

/**
 * The pet circle feed's data: pages of posts (type 5 everyone's, 6 the followed users', 7 one
 * user's), unread counts, recommended users, and the actions on a post (like, comment, delete,
 * follow the author). Lists reach the screen through LiveData; single actions answer through
 * callbacks, on the main thread.
 */
class PetCircleViewModel : ViewModel() {

    companion object {
        const val PAGE_SIZE = 10
    }

    private val service: PetCircleApiService by lazy { PetCircleApiService.getService() }

    // first: 0 最新, 1 上拉加载更多, 2 刷新请求为最新
    private val feedData = MutableLiveData<Pair<Int, PetCircleFeedListResp?>>()
    private val loadMoreEnableData = MutableLiveData<Boolean>()
    private val unreadNumData = MutableLiveData<Int>()
    private val recommendData = MutableLiveData<List<Record>?>()
    private val loadFinishData = MutableLiveData<Boolean>()
    private val noLoginData = MutableLiveData<Boolean>()

    private var circleType = 5
    private var recommendType = 0
    private var curPage = 1

    fun getFeedData(): MutableLiveData<Pair<Int, PetCircleFeedListResp?>> = feedData

    fun getLoadMoreEnableData(): MutableLiveData<Boolean> = loadMoreEnableData

    fun getUnreadNumData(): MutableLiveData<Int> = unreadNumData

    fun getRecommendData(): MutableLiveData<List<Record>?> = recommendData

    fun getLoadFinishData(): MutableLiveData<Boolean> = loadFinishData

    fun getNoLoginData(): MutableLiveData<Boolean> = noLoginData

    /** The type of the last recommend list asked for: 0 the row above the follow feed, 1 the full list. */
    fun getRecommendType(): Int = recommendType

    fun setCircleType(type: Int) {
        circleType = type
    }

    /**
     * Loads the first page. userId filters the posts only for type 7 (one user's posts); type 5
     * shows everyone's and type 6 the current user's followed users'.
     */
    fun loadFeed(context: Context, isRefresh: Boolean = false, userId: String = "") {
        requestPage(1, userId) { response ->
            if (response.isSuccess) {
                curPage = 1
                loadMoreEnableData.value = hasMore(response.data)
                feedData.value = Pair(if (isRefresh) 2 else 0, response.data)
            } else {
                if (response.isTokenError && circleType == 6) {
                    noLoginData.value = true
                }
                loadFinishData.value = false
            }
        }
    }

    /** Loads the page after the last one loaded; a failure still ends the load-more state. */
    fun loadMore(context: Context, userId: String) {
        requestPage(curPage + 1, userId) { response ->
            if (response.isSuccess) {
                curPage++
                loadMoreEnableData.value = hasMore(response.data)
                feedData.value = Pair(1, response.data)
            } else {
                feedData.value = Pair(1, null)
            }
        }
    }

    /** Puts the current user's unread message count into getUnreadNumData(); 0 when signed out. */
    fun refreshUnreadNum() {
        viewModelScope.launch {
            val response = service.getUnReadNumV2().await()
            unreadNumData.value = if (response.isSuccess) response.data?.unReadNum ?: 0 else 0
        }
    }

    /** The current user's unread counts, or null when the request fails. */
    fun queryUnreadNum(callback: (PetCircleUnReadNumResp?) -> Unit) {
        viewModelScope.launch {
            val response = service.getUnReadNum(PetCircleUnReadNumRequest().also {
                it.userId = PetCircleUtils.getCurrentUserId()
            }).await()
            callback(if (response.isSuccess) response.data else null)
        }
    }

    /** The current user's follow relation numbers, or null when the request fails. */
    fun queryRelationInfo(context: Context, callback: (QueryRelationInfoResp?) -> Unit) {
        viewModelScope.launch {
            val response = service.queryRelationInfo(QueryRelationInfoRequest().also {
                it.userId = PetCircleUtils.getCurrentUserId()
            }).await()
            callback(if (response.isSuccess) response.data else null)
        }
    }

    /** Puts the users recommended to userId into getRecommendData(); null when the request fails. */
    fun loadRecommendList(type: Int, userId: String) {
        recommendType = type
        viewModelScope.launch {
            val response = service.queryRecommendList(PetCircleRecommendListRequest().also {
                it.type = type
                it.userId = userId
            }).await()
            recommendData.value = if (response.isSuccess) response.data?.records else null
        }
    }

    /** 点赞；the answer is the post's likers. */
    fun starPosts(
        postsId: String?,
        postsUserId: String?,
        callback: (isSuccess: Boolean, errMsg: String?, data: MutableList<PetCircleFeedStarEntity>?) -> Unit
    ) {
        viewModelScope.launch {
            val response = service.feedPrefer(PetCircleFeedPreferRequest().also {
                it.userFeedId = postsId
                it.feedUserId = postsUserId
            }).await()
            callback(response.isSuccess, response.msg, response.data?.toMutableList())
        }
    }

    /** 取消点赞；the answer is the post's likers. */
    fun unStarPosts(
        postsId: String?,
        postsUserId: String?,
        callback: (isSuccess: Boolean, errMsg: String?, data: MutableList<PetCircleFeedStarEntity>?) -> Unit
    ) {
        viewModelScope.launch {
            val response = service.cancelFeedPrefer(PetCircleCancelFeedPreferRequest().also {
                it.userFeedId = postsId
                it.feedUserId = postsUserId
            }).await()
            callback(response.isSuccess, response.msg, response.data?.toMutableList())
        }
    }

    /** 关注：userId follows (type 1) or unfollows (type 2) followUserId. */
    fun follow(
        userId: String,
        followUserId: String,
        type: Int,
        callback: (isSuccess: Boolean, errMsg: String?, data: Any?) -> Unit
    ) {
        send(service.follow(PetCircleFollowRequest().also {
            it.userId = userId
            it.followUserId = followUserId
            it.type = type
        }), callback)
    }

    /** 删除自己的帖子 */
    fun deletePosts(postsId: String, callback: (isSuccess: Boolean, errMsg: String?) -> Unit) {
        send(service.deleteFeed(PetCircleDeleteFeedRequest().also {
            it.userFeedId = postsId
        })) { isSuccess, errMsg, _ -> callback(isSuccess, errMsg) }
    }

    /**
     * 删除自己的评论；callback gets the item's position once the comment is gone and is not
     * called when the delete fails. parentCommentId is the caller's, for refreshing the item.
     */
    fun deleteComment(
        postsId: String?,
        commentId: String?,
        position: Int,
        parentCommentId: String?,
        callback: (position: Int) -> Unit
    ) {
        send(service.cancelFeedComment(PetCircleCancelFeedCommentRequest().also {
            it.userFeedId = postsId
            it.commentId = commentId
        })) { isSuccess, _, _ ->
            if (isSuccess) {
                callback(position)
            }
        }
    }

    /** 发表评论或回复；the answer is the new comment. */
    fun createFeedComment(
        request: PetCircleCreateFeedCommentRequest,
        callback: (isSuccess: Boolean, errMsg: String?, data: PetCircleFeedCommentEntity?) -> Unit
    ) {
        send(service.createFeedComment(request)) { isSuccess, errMsg, data ->
            callback(isSuccess, errMsg, data?.firstOrNull())
        }
    }

    /** 评论列表 of the post postsId, for the more-comments page. */
    fun queryFeedCommentPage(
        postsId: String,
        curPage: Int,
        pageSize: Int,
        callback: (isSuccess: Boolean, errMsg: String?, data: PetCircleQueryFeedCommentPageResp?) -> Unit
    ) {
        send(service.queryFeedCommentPage(PetCircleQueryFeedCommentPageRequest().also {
            it.userFeedId = postsId
            it.curPage = curPage
            it.pageSize = pageSize
        }), callback)
    }

    /** 回复列表 of the top-level comment originCommentId, for the more-comments page. */
    fun queryFeedCommentReplyPage(
        postsId: String,
        originCommentId: String,
        curPage: Int,
        pageSize: Int,
        callback: (isSuccess: Boolean, errMsg: String?, data: PetCircleQueryFeedCommentReplyPageResp?) -> Unit
    ) {
        send(service.queryFeedCommentReplyPage(PetCircleQueryFeedCommentReplyPageRequest().also {
            it.userFeedId = postsId
            it.originCommentId = originCommentId
            it.curPage = curPage
            it.pageSize = pageSize
        }), callback)
    }

    private fun hasMore(resp: PetCircleFeedListResp?): Boolean = resp != null && resp.curPage < resp.pages

    /** Asks for page page of the list circleType shows. */
    private fun requestPage(page: Int, userId: String, onResult: (HiResponse<PetCircleFeedListResp>) -> Unit) {
        val call = if (circleType == 6) {
            service.queryFollowFeedList(PetCircleFollowFeedListRequest().also {
                it.userId = PetCircleUtils.getCurrentUserId()
                it.curPage = page
                it.pageSize = PAGE_SIZE
            })
        } else {
            service.queryFeedList(PetCircleFeedListRequest().also {
                it.userId = if (circleType == 7) userId else null
                it.curPage = page
                it.pageSize = PAGE_SIZE
            })
        }
        viewModelScope.launch {
            onResult(call.await())
        }
    }

    private fun <T> send(call: Call<HiResponse<T>>, callback: (Boolean, String?, T?) -> Unit) {
        viewModelScope.launch {
            val response = call.await()
            callback(response.isSuccess, response.msg, response.data)
        }
    }
}

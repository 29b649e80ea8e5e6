/*
 * Sends click and exposure analytics through PetUbt and attaches to each event a recommendation
 * trace id that all events from one ad source share. The companion keeps one instance per adSource
 * string, and getRecTraceManager creates that instance on first request. setAllPauseTime stamps
 * every instance, and a later getRecTraceManager call drops the trace id of any instance whose
 * stamp is more than 600 000 ms old, so the next event gets a new id. The two exposure counters
 * rise with each event until release zeroes them and removes the instance from the map.
 */
package com.hello.pet.support.ubt

import com.hello.pet.support.ubt.event.PetClickEvent
import com.hello.pet.support.ubt.event.PetExposeEvent
import com.cytavel.publicbundle.logger.Logger
import java.util.UUID

class PetRecTraceManager {

    /**
     * Cached trace id. Empty means none has been made since creation or since the last timeout
     * reset, and getTraceId fills it on demand.
     */
    private var recTraceId = ""

    /**
     * The map key this instance was created under, set once by setRecTraceManagerMap. It is also
     * sent as ad_source on the two exposure events that carry page counters.
     */
    private var adSource = ""

    /**
     * Counts liveTrackExpose calls since creation or the last release. It is raised before
     * sending, so the first event reports 1.
     */
    private var homePageOrderPv = 0

    /**
     * Works like homePageOrderPv but is raised only by circleContentExpose.
     */
    private var circlePageOrderPv = 0

    /**
     * Wall-clock ms of the last setAllPauseTime, or null when no pause is pending. Only a reset
     * inside getRecTraceManager clears it, so an early return leaves the old stamp and a later
     * call can still reset against it.
     */
    private var pauseTime: Long? = null


    /**
     * An instance keyed by the string "null" always returns "null" and never caches an id.
     * Otherwise the id is made once, as a random 36-character UUID string with the current
     * millisecond timestamp appended, and is reused until getRecTraceManager clears it.
     */
    private fun getTraceId(): String {
        if (adSource == "null") {
            return "null"
        }
        if (recTraceId.isNotEmpty()) {
            return recTraceId
        }

        val uuid = UUID.randomUUID().toString()
        recTraceId = uuid + System.currentTimeMillis()
        return recTraceId
    }

    /**
     * Private, and reached only through setAllPauseTime, which stamps every instance at once.
     */
    private fun setPauseTime() {
        pauseTime = System.currentTimeMillis()
    }

    /**
     * Private, so only the companion sets it, right after it creates the instance.
     */
    private fun setAdSource(adSource: String) {
        this.adSource = adSource
    }

    /**
     * Removes the map entry for key, so the next getRecTraceManager with that key builds a fresh
     * instance with no trace id. This object keeps its recTraceId and adSource and only has its
     * counters zeroed. A null key just zeroes the counters.
     */
    fun release(key: String?) {
        key?.let { recTraceManagerMap.remove(key) }
        homePageOrderPv = 0
        circlePageOrderPv = 0
    }


    /**
     * floorMod keeps the camera slot in 0..2 even for a negative index: 4 gives 1 and -1 gives 2,
     * where % would give -1.
     */
    fun cameraTrackClick(index: Int) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_click_view", "miaowa_homepage"),
                hashMapOf(
                        "camera" to Math.floorMod(index, 3).toString(),
                        "rec_trace_id" to getTraceId()
                )
        )
    }


    fun circleCommentTrackClick(commentId: String, dynamicId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_app_friends_content_comment_click", "miaowa_mp_friends"),
                hashMapOf(
                        "comment_id" to commentId,
                        "friends_content_expose" to dynamicId,
                        "rec_trace_id" to getTraceId()

                )
        )
    }

    fun circleContentExpose(pageOrder: String, dynamicId: String) {
        // The counter is raised before the map is built, so the first exposure after creation or
        // release sends page_order_pv 1, the next 2, and so on.
        circlePageOrderPv++
        PetUbt.trackExposeHash(
                PetExposeEvent("miaowa_mp_friends", "miaowa_app_friends_content"),
                hashMapOf(
                        "page_order_pv" to circlePageOrderPv.toString(),
                        "page_order" to pageOrder,
                        "ad_source" to adSource,
                        "friends_content_expose" to dynamicId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun circleContentTrackClick(dynamicId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_app_friends_click_content", "miaowa_mp_friends"),
                hashMapOf(
                        "friends_content_expose" to dynamicId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun circleLikeUserNameTrackClick(likeUserId: String, dynamicId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_app_friends_content_like_user_click", "miaowa_mp_friends"),
                hashMapOf(
                        "like_User_clik" to likeUserId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun circleLikeTrackClick(likeornot: String, likeId: String, dynamicId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_app_friends_content_like_click", "miaowa_mp_friends"),
                hashMapOf(
                        "likeornot" to likeornot,
                        "like_id" to likeId,
                        "friends_content_expose" to dynamicId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun feedTrackClick() {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_click_feed", "miaowa_homepage"),
                hashMapOf(
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    /**
     * The three chat click methods share one parameter set and differ only in event name.
     */
    fun chatNickNameTrackClick(messageId: String, commentUserId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_click_content_nick_name", "miaowa_homepage"),
                hashMapOf(
                        "messageId" to messageId,
                        "commentUserId" to commentUserId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun chatPictureTrackClick(messageId: String, commentUserId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_click_content_picture", "miaowa_homepage"),
                hashMapOf(
                        "messageId" to messageId,
                        "commentUserId" to commentUserId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun chatHonorTrackClick(messageId: String, commentUserId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_click_content_honor", "miaowa_homepage"),
                hashMapOf(
                        "messageId" to messageId,
                        "commentUserId" to commentUserId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun inHouseTrackClick() {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_click_house_info", "miaowa_homepage"),
                hashMapOf(
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun commentTrackClick(businessId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_content_click_content", "miaowa_homepage"),
                hashMapOf(
                        "businessId" to businessId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun likeTrackClick(businessId: String) {
        PetUbt.trackClickHash(
                PetClickEvent("miaowa_homepage_content_click_like", "miaowa_homepage"),
                hashMapOf(
                        "businessId" to businessId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }


    /**
     * Uses the same floorMod mapping as cameraTrackClick, so a click and an exposure report the
     * same slot for the same index.
     */
    fun liveViewExpose(index: Int) {
        PetUbt.trackExposeHash(
                PetExposeEvent("miaowa_homepage", "miaowa_homepage_module_view"),
                hashMapOf(
                        "camera" to Math.floorMod(index, 3).toString(),
                        "rec_trace_id" to getTraceId()

                )
        )
    }

    fun liveTrackExpose(
            pageOrder: Int,
            isCat: String,
            foodGear: String,
            onlineUser: Int,
            businessId: String
    ) {
        // page_order is the position the caller gives, while page_order_pv counts how many of
        // these exposures this instance has sent since creation or release.
        homePageOrderPv++
        PetUbt.trackExposeHash(
                PetExposeEvent("miaowa_homepage", "miaowa_homepage_module_info"),
                hashMapOf(
                        "page_order" to pageOrder.toString(),
                        "page_order_pv" to homePageOrderPv.toString(),
                        "ad_source" to adSource,
                        "isCat" to isCat,
                        "foodGear" to foodGear,
                        "onlineUser" to onlineUser.toString(),
                        "businessId" to businessId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun liveChatMessageExpose(
            messageId: String
    ) {
        PetUbt.trackExposeHash(
                PetExposeEvent("miaowa_homepage", "miaowa_homepage_module_content"),
                hashMapOf(
                        "messageId" to messageId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun homePageLikeExpose(businessId: String) {
        PetUbt.trackExposeHash(
                PetExposeEvent("miaowa_homepage", "miaowa_homepage_content_module_like"),
                hashMapOf(
                        "businessId" to businessId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun homePageCommentExpose(businessId: String) {
        PetUbt.trackExposeHash(
                PetExposeEvent("miaowa_homepage", "miaowa_homepage_content_module_content"),
                hashMapOf(
                        "businessId" to businessId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    fun publicshSuccessTrackClick(dynamicId: String) {
        PetUbt.trackClickHash(
                PetClickEvent(
                        "miaowa_app_page_live_module_content_push_click_success",
                        "miaowa_mp_friends"
                ),
                hashMapOf(
                        "friends_content_expose" to dynamicId,
                        "rec_trace_id" to getTraceId()
                )
        )
    }

    companion object {

        //miaowa_app_index_rec_top
        const val MIAOWA_APP_INDEX_REC_TOP = "miaowa_app_index_rec_top"

        //miaowa_app_index_rec_subscribe
        const val MIAOWA_APP_INDEX_REC_SUBSCRIBE = "miaowa_app_index_rec_subscribe"

        //miaowa_app_index_rec_moment_tab
        const val MIAOWA_APP_INDEX_REC_MOMENT_TAB = "miaowa_app_index_rec_moment_tab"

        //miaowa_app_index_rec_moment_its
        const val MIAOWA_APP_INDEX_REC_MOMENT_ITS = "miaowa_app_index_rec_moment_its"

        //miaowa_app_index_rec_moment_my
        const val MIAOWA_APP_INDEX_REC_MOMENT_MY = "miaowa_app_index_rec_moment_my"

        //miaowa_app_wechat_push_message_viewed
        const val MIAOWA_APP_WECHAT_PUSH_MESSAGE_VIEWED = "miaowa_app_wechat_push_message_viewed"

        //miaowa_app_share_wechat_friend
        @JvmField
        val MIAOWA_APP_SHARE_WECHAT_FRIEND = "miaowa_app_share_wechat_friend"


        //miaowa_app_share_pyq
        @JvmField
        val MIAOWA_APP_SHARE_PYQ = "miaowa_app_share_pyq"

        //miaowa_app_search_list
        const val MIAOWA_APP_SEARCH_LIST = "miaowa_app_search_list"

        @JvmField
        val KEY_AD_SOURCE = "key_ad_source"


        /**
         * One manager per adSource string, shared by the whole process. setRecTraceManagerMap adds
         * entries, and only release removes them.
         */
        private val recTraceManagerMap = HashMap<String, PetRecTraceManager>()
        /**
         * Returns null for a null adSource; otherwise it makes sure an instance exists, applies
         * the pause timeout and returns it. For example, after setAllPauseTime at t, a call at t +
         * 700 000 ms is past the 600 000 ms limit and clears recTraceId and pauseTime, so the next
         * event gets a new id. A call at t + 300 000 ms changes nothing.
         */
        fun getRecTraceManager(adSource: String?): PetRecTraceManager? {
            Logger.debug("TraceManager--> adSource=$adSource")
            Logger.debug("TraceManager--> recTraceManagerMap=$recTraceManagerMap")

            setRecTraceManagerMap(adSource)
            // The Elvis return handles a null adSource; for a non-null key the call just above has
            // already made sure an entry exists.
            var recTraceManager: PetRecTraceManager? =
                    adSource?.let { recTraceManagerMap[adSource] } ?: return null


            // The null check already rules out a null pauseTime, so the ?: 0L fallback is only
            // there for the type checker.
            if (recTraceManager?.pauseTime != null &&
                    System.currentTimeMillis() - (recTraceManager.pauseTime ?: 0L) > 600 * 1000
            ) {

                Logger.debug("TraceManager--> 超过20秒了，重置 recTraceId ")

                // Emptying the id makes getTraceId create a new one on its next call. The page
                // counters are left as they are.
                recTraceManager.recTraceId = ""
                recTraceManager.pauseTime = null
            }

            return recTraceManager
        }

        /**
         * Does nothing for a null key or one already present, so repeated calls never replace an
         * existing instance or its trace id.
         */
        fun setRecTraceManagerMap(adSource: String?) {

            if (adSource != null && !recTraceManagerMap.containsKey(adSource)) {
                val petRecTraceManager = PetRecTraceManager()
                recTraceManagerMap[adSource] = petRecTraceManager
                petRecTraceManager.setAdSource(adSource)
            }
        }

        /**
         * Stamps each current instance with the current time. Instances created later have no
         * stamp and cannot time out until a later call stamps them.
         */
        fun setAllPauseTime() {
            Logger.debug("TraceManager--> 进入后台，设置pause time")
            for (entry in recTraceManagerMap) {
                entry.value.setPauseTime()
            }
        }
    }
}

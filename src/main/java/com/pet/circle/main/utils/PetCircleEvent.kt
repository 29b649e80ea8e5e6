/*
 * Carries in-process events for the pet circle screens over LocalBroadcastManager, so these
 * intents stay inside the app. registerListener builds a PetCircleEventListener for a set of
 * actions and registers it. Each listener forwards the intent's action and extras to a lambda.
 * PetCircleEventCollection holds listeners so a screen can unregister them all at once. The send
 * helpers build the intents whose extras receivers read back out of the Bundle.
 */
package com.pet.circle.main.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object PetCircleEvent {
    const val postcardAction = "com.cytavel.pet.postcard.action" //明信片

    const val commentDeletedAction = "action_comment_deleted"
    const val keyCommentId = "key_comment_id"

    const val recommendTouchListenerAction = "action_recommend_touch_listener"
    const val keyRecommendTouch = "key_recommend_touch"
    /**刷新关注状态
     * extra userId 用户id
     * extra followFlag 关注标记
     * **/
    const val refreshFollowStatusAction = "action_refresh_follow_status"

    /**
     * Keeps the Context it was built with because unregister must reach the same
     * LocalBroadcastManager it was registered on. A null intent is dropped without calling back.
     */
    class PetCircleEventListener(private val context: Context, private val callback: (action: String?, data: Bundle?) -> Unit): BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            callback.invoke(intent.action, intent.extras)
        }

        fun unregister() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    class PetCircleEventCollection() {
        private val listeners = arrayListOf<PetCircleEventListener>()

        /**
         * Removes through the iterator while looping, so the list empties in place without a
         * ConcurrentModificationException. Each listener is unregistered before it is removed.
         */
        fun unregisterAll() = listeners.iterator().run {
            while (hasNext()) {
                next().unregister()
                remove()
            }
        }

        fun add(listener: PetCircleEventListener) {
            listeners.add(listener)
        }
    }

    /**
     * The caller owns the returned listener and must unregister it, directly or through a
     * collection. Until then the manager keeps the lambda and its context referenced.
     */
    fun registerListener(
            context: Context,
            actions: Array<String>,
            callback: (action: String?, data: Bundle?) -> Unit): PetCircleEventListener {
        val listener = PetCircleEventListener(context, callback)
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(listener, IntentFilter().apply {
                    actions.forEach {
                        addAction(it)
                    }
                })
        return listener
    }

    fun sendCommentDeleted(context: Context, commentId: String?) {
        // A null or empty id sends nothing.
        if (TextUtils.isEmpty(commentId)) return
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(commentDeletedAction).putExtra(keyCommentId, commentId))
    }

    fun sendFollowStatus(context: Context, userId:String, followFlag:Boolean) {
        // Receivers must read the literal keys "userId" and "followFlag"; the key constants above
        // are not used here.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(refreshFollowStatusAction).apply {
            putExtra("userId", userId)
            putExtra("followFlag", followFlag)
        })
    }
}

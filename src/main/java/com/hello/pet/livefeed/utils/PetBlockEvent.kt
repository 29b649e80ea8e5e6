package com.hello.pet.livefeed.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * App-local events for the post blocks, carried by LocalBroadcastManager. Listeners are grouped by
 * an action id (one per block instance) so a block can drop all of its listeners at once.
 */
object PetBlockEvent {

    /**
     * Follow status changed; extras "userId" and "followFlag". The pet circle sends it with the
     * same action name.
     */
    const val refreshFollowStatusAction = "action_refresh_follow_status"

    /**
     * Receives the events it was registered for and hands the action and extras (which may be
     * null) to its callback.
     */
    class PetBlockEventListener<T>(
        private val context: Context,
        val actionId: String,
        private val callback: (action: String?, data: Bundle?) -> T
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            callback.invoke(intent.action, intent.extras)
        }

        fun unregister() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    /** The listeners one block holds. */
    class PetCircleEventCollection {
        private val listeners = arrayListOf<PetBlockEventListener<*>>()

        fun <T> add(listener: PetBlockEventListener<T>) {
            listeners.add(listener)
        }

        /** Unregisters and forgets every listener registered under [actionId]. */
        fun release(actionId: String) {
            val iterator = listeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next()
                if (listener.actionId == actionId) {
                    listener.unregister()
                    iterator.remove()
                }
            }
        }

        /** Same as [release]. */
        fun clear(actionId: String) {
            release(actionId)
        }
    }

    /**
     * Listens for [eventIds]; an empty array listens for the follow status event, the one the
     * blocks watch. The caller keeps the listener (see [PetCircleEventCollection]).
     */
    fun <T> registerEvent(
        context: Context,
        eventIds: Array<String>,
        actionId: String,
        callback: (action: String?, data: Bundle?) -> T
    ): PetBlockEventListener<T> {
        val listener = PetBlockEventListener(context, actionId, callback)
        val actions = if (eventIds.isEmpty()) arrayOf(refreshFollowStatusAction) else eventIds
        LocalBroadcastManager.getInstance(context).registerReceiver(listener, IntentFilter().apply {
            actions.forEach { addAction(it) }
        })
        return listener
    }

    /** Same as [registerEvent]. */
    fun <T> register(
        context: Context,
        eventIds: Array<String>,
        actionId: String,
        callback: (action: String?, data: Bundle?) -> T
    ): PetBlockEventListener<T> {
        return registerEvent(context, eventIds, actionId, callback)
    }
}

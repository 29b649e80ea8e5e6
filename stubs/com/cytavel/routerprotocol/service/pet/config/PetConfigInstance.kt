// Stand-in for the host's pet config service: flags the host keeps for the pet module across its
// screens, in memory.
package com.cytavel.routerprotocol.service.pet.config

object PetConfigInstance {
    private var feedEnabled = false
    private var feedForbidden = false
    private var subscribeTipShown = false
    private var enterAnimShown = false
    private val feedCache = HashMap<String, Any?>()

    private val feedExtraInfo = ArrayList<String>()

    val configService = ConfigService()

    fun setFeedEnabled(enabled: Boolean) { feedEnabled = enabled }
    fun setFeedForbidden(forbidden: Boolean) { feedForbidden = forbidden }
    /** The cat house ids the host keeps for the feed prompt. */
    fun getFeedExtraInfo(): MutableList<String> = feedExtraInfo
    fun getFeedCache(): MutableMap<String, Any?> = feedCache
    fun setSubscribeTipShown(shown: Boolean) { subscribeTipShown = shown }
    fun isSubscribeTipShown(): Boolean = subscribeTipShown
    fun setEnterAnimShown(shown: Boolean) { enterAnimShown = shown }
    fun isEnterAnimShown(): Boolean = enterAnimShown

    class ConfigService {
        private var hasShowFoodBubble = false

        fun setHasShowFoodBubble(shown: Boolean) { hasShowFoodBubble = shown }
        fun hasShowFoodBubble(): Boolean = hasShowFoodBubble
    }
}

package com.hello.petplayer.manager

import com.hello.petplayer.IPlayer

/**
 * The circle feed's players, kept by play key so a rebound item reuses its prepared player.
 * clearCache releases them all.
 */
object PetCircleExoPlayerCache {

    private val players = HashMap<String, IPlayer>()

    fun get(key: String): IPlayer? = players[key]

    fun put(key: String, player: IPlayer) {
        players[key] = player
    }

    fun clearCache() {
        players.values.forEach { it.release() }
        players.clear()
    }
}

package com.hello.petplayer.impl

import com.google.android.exoplayer2.Player

/**
 * The playback states a PetPlayListener receives, in ExoPlayer's values. Prepared is READY: the
 * player can play from the current position. A released or stopped player is IDLE.
 */
object PetPlayStatus {
    const val STATE_RELEASED = Player.STATE_IDLE
    const val STATE_BUFFERING = Player.STATE_BUFFERING
    const val STATE_READY = Player.STATE_READY
    const val STATE_PREPARED = Player.STATE_READY
    const val STATE_ENDED = Player.STATE_ENDED
}

package com.hello.petplayer.impl.callback

import com.google.android.exoplayer2.Player

/**
 * A listener of the ExoPlayer under an IPlayer: its state values are ExoPlayer's (see
 * PetPlayStatus). Every method has a default, so a listener overrides only what it needs.
 */
interface PetPlayListener : Player.Listener

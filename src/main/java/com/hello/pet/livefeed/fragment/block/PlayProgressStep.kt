/*
 * Moves the seek bar to the player's current position, then calls playProgress; it does neither
 * until the player exists and is prepared.
 */
package com.hello.pet.livefeed.fragment.block

import android.widget.SeekBar
import com.hello.pet.R

/**
 *
 * 播放progress更新，播放中时继续下一次更新
 */
suspend fun PetVideoBlockFragment.playProgressStep() {
    if (player == null || player?.isPrepared != true) return
    // The bar is left alone while the user touches it, so a drag is not overwritten.
    if (!isTouchProgressBar) {
        val currentPosition = player?.currentPosition?.toInt() ?: 0
        mRootView.findViewById<SeekBar>(R.id.seek_bar).progress = currentPosition
    }
    playProgress()
}

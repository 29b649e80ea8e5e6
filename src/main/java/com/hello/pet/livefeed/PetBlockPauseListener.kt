package com.hello.pet.livefeed

/**
 * Told when every feed block should pause, e.g. while a page covers the feed.
 */
interface PetBlockPauseListener {
    fun onBlockPause()
}

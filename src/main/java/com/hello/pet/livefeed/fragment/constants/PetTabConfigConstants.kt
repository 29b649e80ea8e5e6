package com.hello.pet.livefeed.fragment.constants

/**
 * Sizes of the pet home's top tab bar that the block pages lay out around.
 */
object PetTabConfigConstants {
    private var tabLayoutHeight = 0

    fun setTabLayoutHeight(height: Int) {
        tabLayoutHeight = height
    }

    fun getTabLayoutHeight(): Int = tabLayoutHeight
}

package com.hello.pet.livefeed.widget.highlight.parameter

/**
 * Pixels the tips view is moved from its constrained place: left and top move it left and down
 * by that amount, right and bottom move it the other way. Negative values move it back.
 */
data class MarginOffset(
    val left: Int = 0,
    val top: Int = 0,
    val right: Int = 0,
    val bottom: Int = 0
)

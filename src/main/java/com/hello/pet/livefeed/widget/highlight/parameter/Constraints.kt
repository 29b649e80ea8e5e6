package com.hello.pet.livefeed.widget.highlight.parameter

/**
 * Where the tips view sits against the highlighted view: one horizontal and one vertical rule,
 * joined with `+` (the right-hand side wins for a rule both sides set).
 */
class Constraints private constructor(
    internal val horizontal: Horizontal?,
    internal val vertical: Vertical?
) {

    internal enum class Horizontal {
        /** The tip's left edge on the highlight's left edge. */
        START_TO_START
    }

    internal enum class Vertical {
        /** The tip's top edge on the highlight's bottom edge (tip below). */
        TOP_TO_BOTTOM,

        /** The tip's bottom edge on the highlight's top edge (tip above). */
        BOTTOM_TO_TOP
    }

    operator fun plus(other: Constraints): Constraints {
        return Constraints(other.horizontal ?: horizontal, other.vertical ?: vertical)
    }

    companion object {
        @JvmField
        val TopToBottomOfHighlight = Constraints(null, Vertical.TOP_TO_BOTTOM)

        @JvmField
        val BottomToTopOfHighlight = Constraints(null, Vertical.BOTTOM_TO_TOP)

        @JvmField
        val StartToStartOfHighlight = Constraints(Horizontal.START_TO_START, null)
    }
}

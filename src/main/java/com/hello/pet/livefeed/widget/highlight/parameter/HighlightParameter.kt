package com.hello.pet.livefeed.widget.highlight.parameter

import android.view.View

/**
 * What one guide shows: the view to highlight (looked up by id in the guide's container), the
 * tips view (given, or inflated from a layout id) and where the tip goes. Without constraints the
 * tip goes below the highlighted view, start-aligned; without a highlighted view it goes to the
 * container's top-left corner. The margin offset is applied last.
 */
class HighlightParameter private constructor(
    internal val highlightViewId: Int,
    internal val tipsView: View?,
    internal val tipsViewId: Int,
    internal val constraints: Constraints?,
    internal val marginOffset: MarginOffset
) {

    class Builder {
        private var highlightViewId: Int = View.NO_ID
        private var tipsView: View? = null
        private var tipsViewId: Int = View.NO_ID
        private var constraints: Constraints? = null
        private var marginOffset: MarginOffset = MarginOffset()

        fun setHighlightViewId(id: Int): Builder {
            highlightViewId = id
            return this
        }

        fun setTipsView(view: View?): Builder {
            tipsView = view
            return this
        }

        /** A layout resource inflated as the tips view when no view is given. */
        fun setTipsViewId(layoutId: Int): Builder {
            tipsViewId = layoutId
            return this
        }

        fun setConstraints(constraints: Constraints): Builder {
            this.constraints = constraints
            return this
        }

        fun setMarginOffset(offset: MarginOffset): Builder {
            marginOffset = offset
            return this
        }

        fun build(): HighlightParameter {
            return HighlightParameter(highlightViewId, tipsView, tipsViewId, constraints, marginOffset)
        }
    }
}

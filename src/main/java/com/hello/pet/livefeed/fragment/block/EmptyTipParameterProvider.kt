/*
 * Builds a fresh highlight parameter on each call, placing tipView above ll_feed with its start
 * edge aligned to ll_feed's start edge.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import com.hello.pet.R
import com.hello.pet.livefeed.widget.highlight.parameter.Constraints
import com.hello.pet.livefeed.widget.highlight.parameter.HighlightParameter
import com.hello.pet.livefeed.widget.highlight.parameter.MarginOffset
import com.hello.pet.livefeed.widget.highlight.util.getDp

internal class EmptyTipParameterProvider(private val tipView:View) : Function0<HighlightParameter> {
    override fun invoke(): HighlightParameter {
        // This matches EatFoodTipParameterProvider except for the offsets, left -82 and bottom 7,
        // both passed through getDp.
        return HighlightParameter.Builder()
            .setHighlightViewId(R.id.ll_feed)
            .setTipsView(tipView)
            .setConstraints(Constraints.BottomToTopOfHighlight + Constraints.StartToStartOfHighlight)
            .setMarginOffset(
                MarginOffset(
                    left = getDp(-82),
                    bottom = getDp(7)
                )
            )
            .build()
    }
}

/*
 * Supplies the highlight layout for the food tip: tipView is placed above the ll_feed view with
 * its start edge aligned to ll_feed's start edge, then shifted by a margin offset.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View
import com.hello.pet.R
import com.hello.pet.livefeed.widget.highlight.parameter.Constraints
import com.hello.pet.livefeed.widget.highlight.parameter.HighlightParameter
import com.hello.pet.livefeed.widget.highlight.parameter.MarginOffset
import com.hello.pet.livefeed.widget.highlight.util.getDp

/**
 * Builds a new parameter on every call, anchoring tipView to ll_feed.
 */
internal class EatFoodTipParameterProvider(private val tipView:View) : Function0<HighlightParameter>{
    override fun invoke(): HighlightParameter {
        // The anchor and constraints are the same as in EmptyTipParameterProvider; only the
        // offsets differ here, left -86 and bottom 1, both passed through getDp.
        return HighlightParameter.Builder()
            .setHighlightViewId(R.id.ll_feed)
            .setTipsView(tipView)
            .setConstraints(Constraints.BottomToTopOfHighlight + Constraints.StartToStartOfHighlight)
            .setMarginOffset(
                MarginOffset(
                    left = getDp(-86),
                    bottom = getDp(1)
                )
            )
            .build()
    }

}

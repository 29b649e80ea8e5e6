/*
 * Gives the layout for the subscribe tip, which is inflated from pet_live_tip_subscribe_layout by
 * resource id and placed below tv_live_subscribe with its start edge aligned to
 * tv_live_subscribe's start edge.
 */
package com.hello.pet.livefeed.fragment.block

import com.hello.pet.R
import com.hello.pet.livefeed.widget.highlight.parameter.Constraints
import com.hello.pet.livefeed.widget.highlight.parameter.HighlightParameter
import com.hello.pet.livefeed.widget.highlight.parameter.MarginOffset
import com.hello.pet.livefeed.widget.highlight.util.getDp

internal object TopSubscribeTipParameterProvider : Function0<HighlightParameter> {
    override fun invoke(): HighlightParameter {
        // Unlike the ll_feed tips, this takes no view argument and uses a top offset: top 13 and
        // left -14, both passed through getDp.
        return HighlightParameter.Builder()
            .setHighlightViewId(R.id.tv_live_subscribe)
            .setTipsViewId(R.layout.pet_live_tip_subscribe_layout)
            .setConstraints(Constraints.TopToBottomOfHighlight + Constraints.StartToStartOfHighlight)
            .setMarginOffset(
                MarginOffset(
                    left = getDp(-14),
                    top = getDp(13)
                )
            )
            .build()
    }
}

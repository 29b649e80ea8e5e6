/*
 * A click handler for tips that need no reaction; the view is ignored.
 */
package com.hello.pet.livefeed.fragment.block

import android.view.View

internal object EmptyTipClickCallback:Function1<View,Unit>{
    override fun invoke(view: View) {
        // Nothing to do
    }
}

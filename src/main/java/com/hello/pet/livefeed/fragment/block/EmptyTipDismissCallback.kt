/*
 * A dismiss handler for tips that have no state to record.
 */
package com.hello.pet.livefeed.fragment.block

internal object EmptyTipDismissCallback : Function0<Unit>{
    override fun invoke() {
        // Nothing to do
    }
}

/*
 * Finds the dynamic notification bar in the fragment's root view and passes it to slideNotifyView
 * with false. Nothing happens if either view is missing.
 */
package com.pet.circle.main

import android.widget.LinearLayout
import com.hello.pet.R

internal class DynamicNotifyHider(
    private val fragment: PetCircleFragment,
) {
    fun execute() {
        fragment.rootView
            ?.findViewById<LinearLayout>(R.id.ll_dynamic_notify)
            ?.let { view -> fragment.slideNotifyView(view, false) }
    }
}

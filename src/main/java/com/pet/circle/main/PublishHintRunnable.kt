/*
 * Finds the publish image button in the fragment's root view and passes it to slidePublishButton
 * with true. Nothing happens if either view is missing.
 */
package com.pet.circle.main

import android.widget.ImageView
import com.hello.pet.R

internal class PublishHintRunnable(
    private val fragment: PetCircleFragment,
) {
    fun execute() {
        fragment.rootView
            ?.findViewById<ImageView>(R.id.imagePublish)
            ?.let { view -> fragment.slidePublishButton(view, true) }
    }
}

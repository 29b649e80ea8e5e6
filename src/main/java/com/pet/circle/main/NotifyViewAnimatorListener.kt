/*
 * Makes the view visible when its animation starts, then strips every listener from the given
 * animator.
 */
package com.pet.circle.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

internal class NotifyViewAnimatorListener(
    private val view: View,
    private val animator: ObjectAnimator
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
        // This also drops any other listeners on the same animator, so this start handler runs at
        // most once.
        animator.removeAllListeners()
    }
}

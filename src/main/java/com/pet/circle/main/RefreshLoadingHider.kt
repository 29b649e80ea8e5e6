/*
 * Hides the fragment's loading indicator when execute is called.
 */
package com.pet.circle.main

internal class RefreshLoadingHider(
    private val fragment: PetCircleFragment,
) {
    fun execute() {
        fragment.hideLoading()
    }
}

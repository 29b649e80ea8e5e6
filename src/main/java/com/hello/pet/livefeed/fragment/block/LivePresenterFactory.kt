/*
 * Returns a new PetLiveBlockPresenter on every call, so no presenter instance is shared between
 * callers.
 */
package com.hello.pet.livefeed.fragment.block

import com.hello.pet.livefeed.fragment.block.presenter.PetLiveBlockPresenter

internal object LivePresenterFactory : Function0<PetLiveBlockPresenter> {
    override fun invoke(): PetLiveBlockPresenter {
        return PetLiveBlockPresenter()
    }
}

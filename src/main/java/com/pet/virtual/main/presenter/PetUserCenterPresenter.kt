/*
 * Defines the contract between a user-center screen and its presenter: the screen asks for the
 * user profile or adoption progress, and the presenter answers through the View callbacks.
 */
package com.pet.virtual.main.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.pet.virtual.main.model.entity.CurrentAdopt
import com.pet.virtual.main.service.model.PetUserInfo

interface PetUserCenterPresenter : BasePresenter {

    fun queryUserInfo()

    fun fetchUserCatInfo(userId: String)

    interface View : ErrorMessageView, LoadingMessageView, LoadingView, MessageView{

        fun showUserInfo(userInfo: PetUserInfo)

        // Accepts null, which the implementation passes when the adoption-progress response has no
        // current adoption.
        fun showCurrentAdopt(currentAdopt: CurrentAdopt?)
    }
}

/*
 * Serves the user-center screen: each query launches on coroutine, awaits the network call with
 * this presenter passed to await, and pushes a successful payload to the view. When the profile
 * request fails with the token-error code, the stored login and user info are cleared and the view
 * is not told; any other failure is dropped.
 */
package com.pet.virtual.main.presenter

import android.content.Context

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.pet.virtual.main.model.api.AdoptProgressRequest
import com.pet.virtual.main.model.api.UserInfoRequest
import com.pet.virtual.main.net.MineNetClient

import kotlinx.coroutines.launch

class PetUserCenterPresenterImpl(context: Context, view: PetUserCenterPresenter.View) :
        AbstractMustLoginPresenter(context, view), PetUserCenterPresenter {

    var view: PetUserCenterPresenter.View = view

    override fun queryUserInfo() {
        coroutine.launch {
            val result = MineNetClient.getService().userInfo(UserInfoRequest()).await(this@PetUserCenterPresenterImpl)
            if (result.isSuccess) {
                view.showUserInfo(result.data)
            } else if (result.code == HiResponse.CODE_TOKEN_ERROR) {
                DBAccessor.getInstance().getUserAccessor().clearLoginInfo()
                DBAccessor.getInstance().getUserAccessor().clearUserInfo()
            }
        }
    }

    override fun fetchUserCatInfo(userId: String) {
        coroutine.launch {
            val result = MineNetClient.getService().fetchAdoptProgress(AdoptProgressRequest().apply {
                this.userId = userId
            }).await(this@PetUserCenterPresenterImpl)
            if (result.isSuccess) {
                // Both branches pass the same value, so a missing current adoption reaches the
                // view as null.
                if (result.data.currentAdopt == null) {
                    view.showCurrentAdopt(null)
                } else view.showCurrentAdopt(result.data.currentAdopt)
            }
        }
    }
}

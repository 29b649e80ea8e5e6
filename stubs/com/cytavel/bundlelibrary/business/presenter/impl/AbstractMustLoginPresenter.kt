// Stand-in for the host's presenter base for screens that need a signed-in user: the login state
// and the way to the sign-in screen when it is missing or expired.
package com.cytavel.bundlelibrary.business.presenter.impl

import android.content.Context
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter

abstract class AbstractMustLoginPresenter(context: Context, view: Any?) : AbstractPresenter(context, view) {

    fun isLogin(): Boolean = HelloRouter.getService(IAccountService::class.java)?.isLogin() == true

    /** Not signed in, or the token expired: the host's sign-in screen opens. */
    fun notLoginOrTokenInvalidError() {
        HelloRouter.getService(IAccountService::class.java)?.startLogin(context)
    }
}

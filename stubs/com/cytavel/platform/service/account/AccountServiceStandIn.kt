// Stand-in for the host's sign-in: a settable signed-in user. login() opens a backend session,
// keeps its token in DBAccessor and the user id where the host keeps it (sp_miaowa_shareinfo /
// key_miaowa_id), then tells the observers and sends the host's local login broadcast (logout
// likewise); /user/login opens LoginStandInActivity.
package com.cytavel.platform.service.account

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.backend.Accounts
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter

class AccountServiceStandIn : IAccountService {

    override fun isLogin(): Boolean = !DBAccessor.getInstance().getUserAccessor().getToken().isNullOrEmpty()

    override fun startLogin(context: Context) {
        HelloRouter.navigate(context, "/user/login")
    }

    override fun notifyLogout() {
        val users = DBAccessor.getInstance().getUserAccessor()
        Accounts.logout(users.getToken())
        users.clearUser()
        appContext?.let { SPHandle.getInstance(it, "sp_miaowa_shareinfo").putString("key_miaowa_id", "") }
        observers.toList().forEach { it.onLogout() }
        appContext?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("com.cytavel.logout.action")) }
    }

    override fun registerObserver(observer: IAccountService.Observer) {
        observers.add(observer)
    }

    override fun unregisterObserver(observer: IAccountService.Observer) {
        observers.remove(observer)
    }

    companion object {
        private val observers = LinkedHashSet<IAccountService.Observer>()
        private var appContext: Context? = null

        /** Signs userId in, as the host's login screen does. */
        @JvmStatic
        fun login(context: Context, userId: String) {
            appContext = context.applicationContext
            DBAccessor.getInstance().getUserAccessor().saveUser(userId, Accounts.login(userId))
            SPHandle.getInstance(context, "sp_miaowa_shareinfo").putString("key_miaowa_id", userId)
            observers.toList().forEach { it.onLoginSuccess() }
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.cytavel.login.action"))
        }

        /** Forgets every observer, as a fresh host process would. */
        @JvmStatic
        fun reset() {
            observers.clear()
            DBAccessor.getInstance().getUserAccessor().clearUser()
        }
    }
}

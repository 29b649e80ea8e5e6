// Stand-in for the host's base activity: sets the layout the subclass names (getLayoutId or
// getLayoutResId), then calls initContent; offers a main-thread coroutine scope, loading, toasts
// and the login state.
package com.cytavel.bundlelibrary.business.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter

abstract class BaseActivity : AppCompatActivity() {
    private var loading: ProgressDialog? = null
    protected val coroutine = CoroutineSupport()

    open fun getLayoutId(): Int = 0

    open fun getLayoutResId(): Int = getLayoutId()

    open fun initContent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = getLayoutResId()
        if (layout != 0) setContentView(layout)
        initContent()
    }

    fun showLoading(message: String? = null) {
        val dialog = loading ?: ProgressDialog(this).also { loading = it }
        dialog.setMessage(message)
        dialog.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun isLogin(): Boolean = HelloRouter.getService(IAccountService::class.java)?.isLogin() == true
}

// Stand-in for the host's login screen (/user/login): one button signs in the user named by the
// intent's "userId" extra, or the system property hellopet.user (default 10001).
package com.cytavel.platform.service.account

import android.app.Activity
import android.os.Bundle
import android.widget.Button

class LoginStandInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            text = "登录"
            setOnClickListener {
                val userId = intent.getStringExtra("userId") ?: System.getProperty("hellopet.user", "10001")
                AccountServiceStandIn.login(this@LoginStandInActivity, userId)
                finish()
            }
        })
    }
}

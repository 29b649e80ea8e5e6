package com.cytavel.allpay.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a sign page (signParams is its address) in a WebView. A link to any scheme other than
 * http(s) is the page's way back to the app and closes it. When the page closes, by that link or
 * by back, the launcher's CallBack.onFinish runs once.
 */
class PaySchemeWebActivity : Activity() {

    interface CallBack {
        fun onFinish()
    }

    private lateinit var webView: WebView

    @Suppress("SetJavaScriptEnabled", "OVERRIDE_DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                val scheme = url?.substringBefore(':', "")?.lowercase()
                if (scheme == "http" || scheme == "https") {
                    return false
                }
                finish()
                return true
            }
        }
        setContentView(webView)
        intent.getStringExtra(KEY_SIGN_PARAMS)?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            val finished = callBack
            callBack = null
            finished?.onFinish()
        }
    }

    companion object {
        private const val KEY_SIGN_PARAMS = "signParams"
        private var callBack: CallBack? = null

        fun launch(activity: Activity, signParams: String?, callBack: CallBack?) {
            this.callBack = callBack
            val intent = Intent(activity, PaySchemeWebActivity::class.java)
            intent.putExtra(KEY_SIGN_PARAMS, signParams)
            activity.startActivity(intent)
        }
    }
}

package com.cytavel.atlas.business.portal.presenter

import android.content.Context
import android.content.Intent

import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver

/**
 * 启动页 presenter
 */
interface PortalPresenter : BasePresenter, LoginOrOutReceiver.LoginOrOutListener {

    /**
     * 启动页View
     */
    interface View {
        /**
         * 展示隐私协议弹窗; the answer goes to onPrivacyAccepted / onPermissionRefused and to
         * DriverAppNecessaryPermissionDelegate.answer.
         */
        fun showPrivacyDialog()

        /**
         * 展示广告页 (the splash)
         */
        fun showSplash()

        /**
         * The start-up work is done: the launch goes on to the home.
         */
        fun openHome()

        /**
         * Shows (true) or hides the splash; it is hidden when the start-up work ends after the
         * launcher was already up (the user answered the privacy dialog).
         */
        fun setSplashVisible(show: Boolean)

        /**
         * The user signed out.
         */
        fun onLoggedOut()
    }

    fun enableUbt()

    fun handleIntent(intent: Intent)

    /**
     * Records the launch time, once per presenter.
     */
    fun recordStartupTime(notify: Boolean)

    fun onPrivacyAccepted()

    fun onPermissionRefused()

    fun onSplashFinished()

    fun runThirdPartyAuth()

    fun recordStartEvent()

    /**
     * The presenter takes up the signed-in state again (after a login or logout).
     */
    fun onAttach(context: Context)
}

/*
 * The launcher screen. It builds PortalPresenterImpl, passes the presenter its lifecycle and
 * launch intent, and carries out the presenter's View calls: the privacy dialog, the text splash,
 * and the move to the home route. The privacy answer goes two ways. The presenter gets it, and it
 * is also broadcast to any DriverAppNecessaryPermissionDelegate that is waiting.
 */
package com.cytavel.atlas.business.portal

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.cytavel.atlas.business.portal.presenter.PortalPresenter
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl
import com.cytavel.atlas.utils.DriverAppNecessaryPermissionDelegate
import com.cytavel.router.HelloRouter
import com.hello.pet.R

/**
 * 启动页: the app's launcher. It stays below the home it opens, so the receivers its presenter
 * registers last as long as the app's task.
 */
class PortalActivity : AppCompatActivity(), PortalPresenter.View {

    /**
     * Set first thing in onCreate, and every other member here goes through it, so nothing may
     * reach it before onCreate runs.
     */
    private lateinit var presenter: PortalPresenter

    /**
     * Stays null until showSplash runs, so setSplashVisible does nothing before then.
     */
    private var splash: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PortalPresenterImpl(this, this)
        presenter.enableUbt()
        presenter.handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // This runs on every resume, but the presenter records the launch time only once, so
        // coming back from the home screen does not record it again.
        presenter.recordStartupTime(true)
    }

    override fun onDestroy() {
        // The presenter is torn down before super.onDestroy, while the activity is still usable.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun showPrivacyDialog() {
        // The dialog cannot be cancelled, so it closes only through one of the two buttons, and an
        // answer always reaches both the presenter and the delegate.
        AlertDialog.Builder(this)
            .setTitle(R.string.portal_privacy_title)
            .setMessage(R.string.portal_privacy_message)
            .setCancelable(false)
            .setPositiveButton(R.string.portal_privacy_agree) { _, _ ->
                presenter.onPrivacyAccepted()
                // Broadcast after the presenter has been told; a waiting delegate takes the first
                // answer and unregisters itself.
                DriverAppNecessaryPermissionDelegate.answer(this, true)
            }
            .setNegativeButton(R.string.portal_privacy_refuse) { _, _ ->
                presenter.onPermissionRefused()
                DriverAppNecessaryPermissionDelegate.answer(this, false)
            }
            .show()
    }

    override fun showSplash() {
        // The splash is just the app name, centred, at 32sp.
        splash = TextView(this).apply {
            text = getString(R.string.app_name)
            textSize = 32f
            gravity = Gravity.CENTER
        }
        // Replaces whatever content the activity had.
        setContentView(splash)
    }

    override fun openHome() {
        presenter.recordStartEvent()
        // The start event is recorded before the home route opens.
        HelloRouter.navigate(this, "/app/home")
    }

    override fun setSplashVisible(show: Boolean) {
        splash?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onLoggedOut() {
        Toast.makeText(this, R.string.portal_logged_out, Toast.LENGTH_SHORT).show()
    }
}

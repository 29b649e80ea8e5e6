/*
 * Opens a user-center screen whose layout hosts PetUserCenterFragment in the fl_fragment
 * container, and styles the status bar with ImmersionBar. The static start method is the entry
 * point. onCreate first sets the layout, then adds the fragment, then sets up the status bar.
 * onSaveInstanceState is overridden to write nothing.
 */
package com.pet.virtual.main

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar
import com.hello.pet.R
import com.cytavel.bundlelibrary.util.FragmentManagementUtil

class PetUserCenterActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the activity with a bare Intent that carries no extras or flags.
            context.startActivity(Intent(context, PetUserCenterActivity::class.java))
        }
    }

    private fun setupStatusBar() {
        try {
            // Dark status-bar text is requested only on API 23 (M) and above; older versions get
            // only the background color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ImmersionBar.with(this)
                    .statusBarColor(R.color.pet_color_f9f9f9)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .init()
            } else {
                ImmersionBar.with(this)
                    .statusBarColor(R.color.pet_color_f9f9f9)
                    .fitsSystemWindows(true)
                    .init()
            }
        } catch (e: Exception) {
            // Any ImmersionBar failure is printed and swallowed, so the screen still opens with
            // the default status bar.
            e.printStackTrace()
        }
    }

    private fun setupBeforeContent() {}

    fun onPageReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBeforeContent()
        // The layout must be set before the fragment is added, because the fl_fragment container
        // has to exist by then.
        setContentView(R.layout.pet_user_center_activity_layout)
        if (this is FragmentActivity) {
            FragmentManagementUtil.addFragment(
                this,
                supportFragmentManager,
                R.id.fl_fragment,
                PetUserCenterFragment::class.java,
                false
            )
            // Status-bar setup runs only after the fragment has been added.
            setupStatusBar()
        }
    }

    // The super call is skipped so that no state (such as fragments) is saved.
    override fun onSaveInstanceState(outState: Bundle) {}

}

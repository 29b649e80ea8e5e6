/*
 * Builds the settings screen and links each row to its destination: other activities, web pages
 * opened through WebStarter, the system app-details page, a logout flow and a feedback alert.
 * onCreate looks up the row views, sets their click listeners and hides the account rows when the
 * user is not logged in. Confirming logout clears the local databases, the WebView cache and one
 * shared-preferences file, then notifies the account service, goes to the home route and resets
 * networking. onResume and onPause send page-show and page-out tracking events under the same
 * event name.
 */
package com.pet.virtual.main.setting

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hello.pet.R
import com.hello.pet.support.alert.wukong.PetUserFeedbackAlert
import com.hello.pet.support.ubt.PetUbt
import com.hello.pet.support.ubt.event.PetPageEvent
import com.hello.pet.support.ubt.event.PetPageOutEvent
import com.cytavel.ads.ext.gone
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.corebundle.net.CKNetworkingHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.router.HelloRouter
import com.pet.virtual.main.CancelAccountActivity
import com.pet.virtual.main.RecommendManagerActivity
import java.io.File

/**
 * The view fields stay null until onCreate assigns them, so the click handlers can run only after
 * setup.
 */
class SettingActivity : BaseActivity() {
    private var loginOutView: TextView? = null
    private var topBar: TopBar? = null
    private var notifyCategoryLayout: LinearLayout? = null
    private var cancelAccountLayout: LinearLayout? = null
    private var permissionLayout: LinearLayout? = null
    private var aboutPetLayout: LinearLayout? = null

    private var notifySettingLayout: LinearLayout? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listeners use ?. here, so a missing view only skips its listener. The ll_privacy and
        // ll_contact_us lookups below do not, so those rows must be in the layout.
        notifySettingLayout = findViewById(R.id.ll_notify_setting)
        loginOutView = findViewById(R.id.tv_loginout)
        notifyCategoryLayout = findViewById(R.id.ll_setting_cat_notify)
        cancelAccountLayout = findViewById(R.id.ll_cancel_account)
        permissionLayout = findViewById(R.id.ll_permission_set)
        aboutPetLayout = findViewById(R.id.ll_about_pet)
        notifySettingLayout?.setOnClickListener { v -> openNotifySetting(v) }
        notifyCategoryLayout?.setOnClickListener { v -> openNotifyMiniProgram(v) }
        cancelAccountLayout?.setOnClickListener { v -> openCancelAccount(v) }
        findViewById<LinearLayout>(R.id.ll_recommend)?.setOnClickListener { v -> openRecommendManager(v) }
        topBar = findViewById(R.id.topBar)
        topBar?.setOnLeftClickListener { finish() }
        permissionLayout?.setOnClickListener { v -> openAppSettings(v) }
        aboutPetLayout?.setOnClickListener { v -> openWeixinArticle(v) }
        loginOutView?.setOnClickListener { v -> showLogoutDialog(v) }
        findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener { v -> openPrivacyPage(v) }
        findViewById<LinearLayout>(R.id.ll_contact_us).setOnClickListener { v ->
            showFeedbackAlert(v)
        }

        // Logged-out users cannot log out or cancel their account
        if (!isLogin()) {
            // The !! and the unguarded lookup mean a logged-out launch needs all three views in
            // the layout. The separator line under the cancel row is hidden with it, so no stray
            // divider is left.
            cancelAccountLayout!!.gone()
            loginOutView!!.gone()
            findViewById<View>(R.id.ll_cancel_account_line).gone()
        }
    }

    override fun onPause() {
        super.onPause()
        // Uses the same event name as onResume, so each time the page is visible it gets a
        // matching out event.
        PetUbt.trackPageOutHash(PetPageOutEvent("app_miaowa_mine_setup_setuppage_show"), HashMap())
    }

    override fun onResume() {
        super.onResume()
        PetUbt.trackPage(PetPageEvent("app_miaowa_mine_setup_setuppage_show"))
    }


    private fun openNotifySetting(v: View) {
        startActivity(
            Intent(this, NotifySettingActivity::class.java)
        )
    }

    private fun openNotifyMiniProgram(v: View) {
        // Unlike the other WebStarter calls, this URL uses the app's own petapp scheme. Its page
        // parameter selects the notify-setting page.
        WebStarter.with(this)
            .url("petapp://petapp.example/bifrost?name=AppPetWXSS&mrEnableKeepAlive=NO&appId=APP_ID_PLACEHOLDER&page=pages/user/notify-setting/notify-setting")
            .start();
    }

    private fun openCancelAccount(v: View) {
        val intent = Intent()
        intent.setClass(this, CancelAccountActivity::class.java)
        startActivity(intent)
    }

    private fun openRecommendManager(v: View) {
        val intent = Intent()
        intent.setClass(this, RecommendManagerActivity::class.java)
        startActivity(intent)
    }

    private fun openAppSettings(v: View) {
        val intent = Intent()
        // The details-settings action needs a package: URI. Building it from packageName opens
        // this app's own system page, where its permissions can be changed.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.setData(Uri.parse("package:" + packageName))
        startActivity(intent)
    }

    private fun openWeixinArticle(v: View) {
        WebStarter.with(this).url("https://mp.weixin.qq.com/s/4hgXZHiVv-5FGXLxIz2IpA").start()
    }

    private fun showLogoutDialog(v: View) {
        // The dialog only starts the logout. Nothing is cleared until the positive button runs,
        // and the negative button just dismisses it.
        val builder = EasyBikeDialog.Builder(this).setTitle("确认提醒")
            .setMessage("是否退出登录")
            .setPositiveButton("确认") { dialog: DialogInterface, which: Int ->
                run {
                    dialog.dismiss()
                    // Local user data, cached tables, WebView data and the sp_miaowa_shareinfo
                    // preferences are all cleared before notifyLogout. The ?. skips that
                    // notification if no IAccountService is registered.
                    DBAccessor.getInstance().getDatabase().clearUserTables()
                    DBAccessor.getInstance().getDatabase().clearCacheTables()
                    clearWebCache(applicationContext)
                    SPHandle.getInstance(applicationContext, "sp_miaowa_shareinfo").clear()
                    HelloRouter.getService(IAccountService::class.java)?.notifyLogout()
                    // After the data is cleared, the app navigates to the home route and then
                    // resets networking with the application context.
                    HelloRouter.navigate(this, "/pet/homepage")
                    CKNetworkingHelper.reset(applicationContext)
                }

            }
            .setNegativeButton("取消") { dialog: DialogInterface, which: Int ->
                run {
                    dialog.dismiss()
                }

            }
        builder.build().show()
    }

    /**
     * Deletes the two WebView databases and then the webviewCache folder under cacheDir.
     */
    private fun clearWebCache(context: Context) {
        // Only the database deletions are inside the try, so the folder deletion still runs if one
        // of them throws.
        try {
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val path = context.cacheDir.absolutePath
        FileUtils.deleteFile(File("$path/webviewCache"))
    }

    fun emptyHook() {}
    private fun openPrivacyPage(v: View) {
        WebStarter.with(this).url("https://m.petapp.example/mf/spa/u_nyajbn/latest/MA2303134012569897978038385.html?activityCode=MA2303134012569897978038385&citycode=021&adcode=021").start()
    }

    private fun showFeedbackAlert(v: View) {
        // The alert is created with an empty map, so it gets no extra parameters from this screen.
        PetUserFeedbackAlert(this, HashMap()).show()
    }
}

/*
 * Robolectric tests for the settings page opened from the user centre's gear icon, the
 * notification-switch page and the recommendation manager. setUp clears backend state and the
 * "live" config and signs in 10001; tearDown clears the config again and signs out, because
 * ConfigCenterManager is a shared instance whose values would reach later tests. openSettings taps
 * the gear and builds the SettingActivity that tap started. clickRow taps a row and returns the
 * intent it started without launching it, so a test can check each row's target. Later tests go on
 * from those intents, and one signs out partway through to make a save fail.
 */
package com.pet.virtual.main

import com.hello.pet.idleMain
import com.hello.pet.waitFor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertNull
import com.pet.virtual.main.setting.SettingActivity
import com.pet.virtual.main.setting.NotifySettingActivity
import com.cytavel.router.HelloRouter
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.backend.Mine
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.content.Intent
import android.content.DialogInterface
import android.content.Context
import android.widget.TextView
import com.cytavel.backend.Backend
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.hello.pet.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserSettingsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        // With the config empty, RecommendManagerActivity shows its built-in labels, which the
        // last test checks first.
        ConfigCenterManager.getInstance().getConfig("live").clear()
        AccountServiceStandIn.login(app, "10001")
    }

    @After
    fun tearDown() {
        ConfigCenterManager.getInstance().getConfig("live").clear()
        AccountServiceStandIn.reset()
    }


    /**
     * The minePage path has no userId, and the page shows the gear that opens settings.
     */
    private fun openSettings(): SettingActivity {
        val center = Robolectric.buildActivity(PetUserCenterActivity::class.java, HelloRouter.intentOf(app, "/pet/minePage")).setup().get()
        center.findViewById<View>(R.id.iv_mine_setting).performClick()
        return Robolectric.buildActivity(SettingActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
    }

    /**
     * Each call returns the intent from this click only; a row that starts nothing gives null, and
     * the caller's member access would then fail.
     */
    private fun SettingActivity.clickRow(id: Int): Intent {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun settingsRowsOpenTheirPagesAndLogoutClearsTheUser() {
        // A saved nickname gives logout something visible to clear.
        SPHandle.getInstance(app, "sp_miaowa_shareinfo").putString("key_miaowa_nickname_info", "小橘")
        val settings = openSettings()
        assertEquals(NotifySettingActivity::class.java.name, settings.clickRow(R.id.ll_notify_setting).component?.className)
        assertEquals(CancelAccountActivity::class.java.name, settings.clickRow(R.id.ll_cancel_account).component?.className)
        assertEquals(RecommendManagerActivity::class.java.name, settings.clickRow(R.id.ll_recommend).component?.className)
        // The permission row's data is the app's own package URI, "package:" plus the package
        // name.
        assertEquals("package:" + app.packageName, settings.clickRow(R.id.ll_permission_set).dataString)
        assertEquals("petapp", settings.clickRow(R.id.ll_setting_cat_notify).data?.scheme)
        assertEquals("mp.weixin.qq.com", settings.clickRow(R.id.ll_about_pet).data?.host)
        assertEquals("m.petapp.example", settings.clickRow(R.id.ll_privacy).data?.host)

        settings.findViewById<View>(R.id.tv_loginout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the logout's main-thread work finish before the stored token and nickname are
        // checked.
        idleMain()
        assertNull(DBAccessor.getInstance().getUserAccessor().getToken())
        // orEmpty() treats a missing nickname and an empty one alike.
        assertEquals("", SPHandle.getInstance(app, "sp_miaowa_shareinfo").getString("key_miaowa_nickname_info").orEmpty())
        // After logout the page routes to the pet home page.
        assertEquals("hellopet://router/pet/homepage", shadowOf(settings).nextStartedActivity.dataString)
    }

    @Test
    fun notifySwitchesShowAndSaveTheBackendsConfig() {
        // 1 means on and 0 off. Mapped onto follow, comment, like and new-circle, the switches
        // should read true, false, true, false.
        Mine.noticeConfigs["10001"] = mutableMapOf("addFans" to 1, "addComment" to 0, "addPrefer" to 1, "addUserFeed" to 0)
        val settings = openSettings()
        val notify = Robolectric.buildActivity(NotifySettingActivity::class.java, settings.clickRow(R.id.ll_notify_setting)).setup().get()
        val switches = listOf(R.id.sb_follow, R.id.sb_comment, R.id.sb_get_like, R.id.sb_follow_new_circle).map { notify.findViewById<SwitchButton>(it) }
        waitFor { switches.map { it.isChecked } == listOf(true, false, true, false) }
        // Turning on the comment switch saves addComment as 1 on the backend.
        switches[1].performClick()
        waitFor { Mine.noticeConfigs["10001"]?.get("addComment") == 1 }

        // signed out meanwhile: the save fails and says so
        DBAccessor.getInstance().getUserAccessor().clearUser()
        // Tapping the follow switch while signed out.
        switches[0].performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "网络开小差，请稍后再试~" }
        // The failed save leaves addFans at 1 on the backend.
        assertEquals(1, Mine.noticeConfigs["10001"]?.get("addFans"))
    }

    @Test
    fun recommendManagerShowsTheShippedLabelsAndKeepsTheSwitch() {
        // Without config or stored preference, the page shows its built-in label and the switch
        // starts checked.
        val activity = Robolectric.buildActivity(RecommendManagerActivity::class.java).setup().get()
        assertEquals("个性化推荐", activity.findViewById<TextView>(R.id.text0).text)
        val switch = activity.findViewById<SwitchButton>(R.id.recommend_notice_switch)
        assertTrue(switch.isChecked)
        switch.performClick()
        // The tap writes false to pet_push_open in the "pet" preferences; the default of true
        // passed here would mean nothing was written.
        assertFalse(app.getSharedPreferences("pet", Context.MODE_PRIVATE).getBoolean("pet_push_open", true))

        // the config center's labels come first; the switch is read back from the preferences
        ConfigCenterManager.getInstance().getConfig("live").put("pet_personal_setting_text", "[\"推荐\",\"按喜好推荐\"]")
        // A new activity rereads both sources: the second array entry lands in text1, and the
        // switch comes back off from the preferences.
        val again = Robolectric.buildActivity(RecommendManagerActivity::class.java).setup().get()
        assertEquals("按喜好推荐", again.findViewById<TextView>(R.id.text1).text)
        assertFalse(again.findViewById<SwitchButton>(R.id.recommend_notice_switch).isChecked)
    }
}

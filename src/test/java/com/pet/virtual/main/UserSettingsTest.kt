package com.pet.virtual.main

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
        ConfigCenterManager.getInstance().getConfig("live").clear()
        AccountServiceStandIn.login(app, "10001")
    }

    @After
    fun tearDown() {
        ConfigCenterManager.getInstance().getConfig("live").clear()
        AccountServiceStandIn.reset()
    }


    @Test
    fun recommendManagerShowsTheShippedLabelsAndKeepsTheSwitch() {
        val activity = Robolectric.buildActivity(RecommendManagerActivity::class.java).setup().get()
        assertEquals("个性化推荐", activity.findViewById<TextView>(R.id.text0).text)
        val switch = activity.findViewById<SwitchButton>(R.id.recommend_notice_switch)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(app.getSharedPreferences("pet", Context.MODE_PRIVATE).getBoolean("pet_push_open", true))

        // the config center's labels come first; the switch is read back from the preferences
        ConfigCenterManager.getInstance().getConfig("live").put("pet_personal_setting_text", "[\"推荐\",\"按喜好推荐\"]")
        val again = Robolectric.buildActivity(RecommendManagerActivity::class.java).setup().get()
        assertEquals("按喜好推荐", again.findViewById<TextView>(R.id.text1).text)
        assertFalse(again.findViewById<SwitchButton>(R.id.recommend_notice_switch).isChecked)
    }
}

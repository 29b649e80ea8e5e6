/*
 * Shows a recommendation settings screen with two descriptive texts and a push-notification
 * switch. The texts come from the config center, or from a bundled JSON asset when the config is
 * empty. The switch mirrors the "pet_push_open" boolean in the "pet" SharedPreferences. onCreate
 * loads the texts and fills text0 and text1. It then sets the switch from the stored flag, and
 * only after that attaches the listener that writes changes back.
 */
package com.pet.virtual.main

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.hello.pet.R
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.configcenterclient.ConfigCenterManager
import java.io.IOException

class RecommendManagerActivity : BaseActivity() {
    private var topBar: TopBar? = null
    private val recommendTexts = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.pet_recommend_setting_activity
    }

    private fun isPushOpen(): Boolean {
        // A missing key reads as true, so push counts as on until the user turns it off.
        return getSharedPreferences("pet", Context.MODE_PRIVATE).getBoolean("pet_push_open", true)
    }

    fun setPushOpen(open: Boolean) {
        val editor = getSharedPreferences("pet", Context.MODE_PRIVATE).edit()
        editor.putBoolean("pet_push_open", open)
        // commit writes synchronously and returns only once the value is stored.
        editor.commit()
    }

    @Throws(IOException::class)
    fun loadPersonalSettingText(): String {
        // The key is read from the "live" config; a null value becomes an empty string, and an
        // empty string triggers the asset fallback.
        var config: String = ConfigCenterManager.getInstance().getConfig("live")
            .getString("pet_personal_setting_text", "") ?: ""
        if (config.isEmpty()) {
            val inputStream = assets.open("pet/persion_rec_text_config.json")
            // The buffer is sized from available() and filled with a single read call.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            config = String(buffer, Charsets.UTF_8)
        }
        return config
    }

    fun loadRecommendTexts() {
        try {
            // The text must be a JSON array, and each element is stored through toString. A null
            // array adds nothing. A parse failure is printed and leaves the list as it was.
            val jsonArray: JSONArray? = JSONObject.parseArray(loadPersonalSettingText())
            if (jsonArray != null) {
                for (item in jsonArray) {
                    // Texts are appended without clearing the list, so a second call would add the
                    // same entries again.
                    recommendTexts.add(item.toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onSettingsChanged() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBar = findViewById<TopBar>(R.id.topBar)
        loadRecommendTexts()
        // With fewer than two texts, both views keep their layout text. With three texts, for
        // example, text0 gets the first, text1 the second, and the third is ignored.
        if (recommendTexts.size >= 2) {
            findViewById<TextView>(R.id.text0)!!.setText(recommendTexts[0])
            findViewById<TextView>(R.id.text1)!!.setText(recommendTexts[1])
        }
        topBar?.setOnLeftClickListener { finish() }
        // The checked state is set before the listener is attached, so this initial value is not
        // written back to preferences.
        findViewById<SwitchButton>(R.id.recommend_notice_switch)!!.setChecked(isPushOpen())
        findViewById<SwitchButton>(R.id.recommend_notice_switch)!!
            .setOnCheckedChangeListener { buttonView, isChecked ->
                setPushOpen(isChecked)
            }
    }
}

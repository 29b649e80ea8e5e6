package com.hello.pet.support.share

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.cytavel.configcenterclient.ConfigCenterManager

/**
 * Share settings for the pet module: the environment the host runs in, and the share config
 * (title, switches, page domains) read from the config center's "live" module, key
 * pet_share_config, a JSON object. Without one, domainFormat points at the environment's share page.
 */
class PetSharePreload {

    var environment = "pro"
        private set

    private val config = HashMap<String, String>()

    fun init(application: Application, env: String) {
        environment = env
        config.clear()
        val host = if (env == "pro") "m.company.example" else "$env-m.company.example"
        config["domainFormat"] = "https://$host/pet/share"
        val json = ConfigCenterManager.getInstance().getConfig("live").getString("pet_share_config", "")
        if (!json.isNullOrEmpty()) {
            JSONObject.parseObject(json).forEach { (key, value) -> config[key] = value.toString() }
        }
    }

    fun getConfig(key: String): String = config[key].orEmpty()

    fun getShareTitle(): String = getConfig("title")

    /** "0" shares the original page URL. */
    fun getShareType(): String = getConfig("shareType")

    fun getShareSwitchType(): String = getConfig("shareSwitchType")

    fun getMainSubtitleSwitch(): String = getConfig("mainSubtitleSwitch")

    companion object {
        internal val instance = PetSharePreload()

        @JvmStatic
        fun getInstance(): PetSharePreload = instance
    }
}

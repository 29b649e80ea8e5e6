/*
 * Loads a JSON object of named URLs once per instance and serves them from memory. init stores the
 * Application, sets up PetDataCache and PetBaseConfig, then starts a thread. The thread calls
 * fetchConfig, copies each string value into urlMap under its key, and passes all the values to
 * MagicCube.preload. fetchConfig uses the value stored under configKey in the "live" config-center
 * namespace and falls back to the asset at configFileName when that value is null or empty.
 * Subclasses change only those two properties.
 */
package com.hello.pet.support.alert

import android.app.Activity
import android.app.Application
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.hello.pet.support.cache.PetDataCache
import com.hello.pet.support.config.PetBaseConfig
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.magiccube.loader.insert.IWKInsert
import com.cytavel.magiccube.loader.insert.IWKInsertLoader
import com.cytavel.magiccube.v2.configs.MagicCube
import com.cytavel.publicbundle.logger.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

open class PetAlertPreload {
    /**
     * Open so a subclass can name another config-center key. fetchConfig reads it through the
     * instance, so the override takes effect.
     */
    open val configKey: String
        get() {
            return "pet_wukong_links_1.1.0"
        }

    open val configFileName: String
        get() {
            return "hellopet/feed_alert.config"
        }

    val tag = "AlertPreload"

    /**
     * Set once by init. While it is null, fetchConfig returns null and init can still run.
     */
    var application: Application? = null

    var activityRef: WeakReference<Activity>? = null

    var insert: IWKInsert? = null
    var insertLoader: IWKInsertLoader? = null

    /**
     * Written by the loader thread and read by getUrl on other threads. getUrl returns null until
     * the thread has stored a key, and stays null for any key the JSON lacks.
     */
    var urlMap = ConcurrentHashMap<String, String>()

    companion object {
        const val feedAlert = "feed_alert"
        const val feedSuccAlert = "feed_succ_alert"
        const val feedingAlert = "feeding_alert"
        const val achivementAlert = "achivement_alert"
        const val liveFeedPay = "live_feed_pay"
        const val liveFeedShare = "live_feed_share"
        const val livePhotoShare = "live_photo_share"
        const val userFeedback = "user_feedback"
        const val liveDynamicShare120 = "live_dynamic_share_1_2_0"

        const val liveFeedTicketHotelPay = "live_feed_ticket_hotel_pay"
        const val petMineRecommandList = "pet_mine_recommand_list"
        const val petMineFocusActionSheet = "pet_mine_focus_action_sheet"
        const val petMinePreferAlert = "pet_mine_prefer_alert"
        const val petMineHeaderBlock = "pet_mine_header_block"
        const val petMineHeaderHonor = "pet_mine_header_honor"
        const val petMineAttentionList = "pet_mine_attention_list"
        const val petMineSubscriptionList = "pet_mine_subscription_list"
        const val petMinePlaceholderView = "pet_mine_placeholder_view"
        const val petMineHeaderView = "pet_mine_header_view"
        const val petMineHeaderLoveCoin = "pet_mine_header_love_coin"

        // Created eagerly. Each subclass singleton is a separate object with its own urlMap and
        // application, so each one needs its own init call.
        private val instance = PetAlertPreload()

        fun getInstance(): PetAlertPreload {
            return instance
        }

        // Runs on the thread started by init. Any failure is logged, including a JSON value that
        // is not a String, which makes the cast throw. Entries already stored in urlMap stay, and
        // MagicCube.preload is skipped.
        @JvmStatic
        private fun loadUrls(preload: PetAlertPreload) {
            try {
                val config = preload.fetchConfig()
                if (config != null) {
                    val jsonObj = JSONObject.parseObject(config)
                    val list = ArrayList<String>()
                    jsonObj.entries.forEach {
                        val value = it.value as String
                        list.add(value)
                        preload.urlMap[it.key] = value
                        Logger.log(preload.tag, "preload url = ${it.value}")
                    }

                    MagicCube.preload(list)
                }
            } catch (e: Exception) {
                Logger.log(preload.tag, "preload config failed: $e")
            }
        }
    }

    private fun fetchConfig(): String? {
        // apply skips the block when application is null. The returns inside it leave fetchConfig
        // itself, because apply is inline.
        application?.apply {
            try {
                var wkConfigKey = configKey
                val keyConfig = ConfigCenterManager.getInstance().getConfig("live").getString(wkConfigKey, "")

                Logger.log("share--> wukong config = $keyConfig------key---$wkConfigKey")
                if (keyConfig == null || keyConfig.isEmpty()) {
                    val stream = assets.open(configFileName)
                    // The buffer is sized by available() and filled with one read.
                    // String(ByteArray) then decodes it as UTF-8.
                    val configJson = ByteArray(stream.available())
                    stream.read(configJson)
                    stream.close()

                    Log.d(tag, "wukong config from local----${configFileName}")

                    return String(configJson)
                } else {
                    Log.d(tag, "wukong config from cloud---${wkConfigKey}")
                    return keyConfig
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }


        return null
    }

    fun getUrl(key: String): String? {
        return urlMap[key]
    }

    fun init(app: Application?) {
        // Only a call with a non-null app ends further setup. After init(null), application stays
        // null and a later call runs the whole setup again.
        if (this.application != null) {
            return
        }

        PetDataCache.init(app)

        this.application = app
        PetBaseConfig.appContext = app?.applicationContext
        // Loading runs off the calling thread, so init returns before urlMap is filled.
        Thread { loadUrls(this) }.start()
    }

}

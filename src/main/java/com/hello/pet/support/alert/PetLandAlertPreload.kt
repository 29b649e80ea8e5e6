/*
 * Reuses the parent's loading with a different config-center key and asset file. It keeps its own
 * eager singleton, so its URLs live in a separate urlMap and need their own init call.
 */
package com.hello.pet.support.alert

class PetLandAlertPreload : PetAlertPreload() {
    override val configKey: String
        get() {
            return "pet_landing_links"
        }

    override val configFileName: String
        get() {
            return "hellopet/land_feed_alert.config"
        }

    companion object {
        const val landingVideoUrl = "landing_video_url"
        const val landingFeed = "landing_feed"
        const val landingFeedComplete = "landing_feed_complate"
        const val landingOpenNotification = "landing_open_notification"
        const val landEarnCoin = "land_earn_coin"

        private val instance = PetLandAlertPreload()


        fun getInstance(): com.hello.pet.support.alert.PetLandAlertPreload {
            return instance
        }
    }
}

package com.pet.virtual.main.utils

import com.cytavel.configcenterclient.ConfigCenterManager

/**
 * Keys of the user center's MagicCube configs, and the card style URLs read from the config
 * center's "mine" module.
 */
object ConfigData {
    const val petMagicConfigKey = "pet_mine_magic_config"

    /** The alert key of the block / unblock sheet. */
    const val USER_BLOCK_ALERT = "pet_user_block_alert"

    /** The alert key of the follow / block confirmation. */
    const val USER_CONFIRM_BLOCK_ALERT = "pet_user_confirm_block_alert"

    /** The coin and invite card's style; null until load finds it. */
    var userCoinsStyleUrl: String? = null
        private set

    fun load() {
        userCoinsStyleUrl = ConfigCenterManager.getInstance().getConfig("mine").getString("userCoinsStyleUrl", null)
    }
}

package com.cytavel.allpay.utils

import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.init.entity.AllPayConfig

/**
 * Reads a channel's result polling config from the pay config; null when none is set.
 */
object AllQueryConfigHelper {
    fun getChannelQueryConfig(channel: String?): AllPayConfig.ChannelQueryConfig? {
        if (channel.isNullOrEmpty()) return null
        return InitDataHolder.appConfig?.channelQueryConfigs?.get(channel)
    }
}

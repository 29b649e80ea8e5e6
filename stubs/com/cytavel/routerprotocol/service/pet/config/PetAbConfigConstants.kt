// Stand-in for the host's pet A/B switches: read from the config center's "live" module
// (key pet_video_cache_ab, "1" turns the video cache experiment on).
package com.cytavel.routerprotocol.service.pet.config

import com.cytavel.configcenterclient.ConfigCenterManager

object PetAbConfigConstants {
    @JvmStatic
    fun isVideoCacheEnabled(): Boolean =
        ConfigCenterManager.getInstance().getConfig("live").getString("pet_video_cache_ab", "0") == "1"
}

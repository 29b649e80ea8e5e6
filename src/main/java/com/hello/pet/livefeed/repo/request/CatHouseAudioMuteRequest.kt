package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Turns a cat house's audio off (muted) or on; the house's detail reports it as liteInfo.isMuted.
 */
@ActionValue("pet.house.app.audioMute")
class CatHouseAudioMuteRequest : BaseApiModel() {
    var catHouseId: String? = null
    var muted: Boolean = false
}

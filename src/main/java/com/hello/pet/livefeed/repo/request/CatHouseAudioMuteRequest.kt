package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Mutes a cat house's audio. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.house.app.audioMute")
class CatHouseAudioMuteRequest : BaseApiModel()

package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the signed-in user's global data. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.user.app.globalData")
class UserGlobalDataRequest : BaseApiModel()

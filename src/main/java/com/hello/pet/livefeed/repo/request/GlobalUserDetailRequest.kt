package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the signed-in user's global detail. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.user.app.globalUserDetail")
class GlobalUserDetailRequest : BaseApiModel()

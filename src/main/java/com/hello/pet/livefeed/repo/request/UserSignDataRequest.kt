package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the signed-in user's sign-in data. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.user.app.signData")
class UserSignDataRequest : BaseApiModel()

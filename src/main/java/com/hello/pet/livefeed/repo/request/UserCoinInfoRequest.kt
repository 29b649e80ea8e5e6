package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the signed-in user's coin balance; sent empty.
 */
@ActionValue("pet.user.app.coinInfo")
class UserCoinInfoRequest : BaseApiModel()

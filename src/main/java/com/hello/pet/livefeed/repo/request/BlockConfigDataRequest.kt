package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for the block config map. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.house.app.blockConfig")
class BlockConfigDataRequest : BaseApiModel()

package com.hello.pet.livefeed.repo.response

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for an order to pay. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.pay.app.toPayOrder")
class PetBlockToPayOrderRequest : BaseApiModel()

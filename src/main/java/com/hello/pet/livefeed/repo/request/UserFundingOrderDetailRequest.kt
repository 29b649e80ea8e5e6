package com.hello.pet.livefeed.repo.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks for a funding order's detail. No caller sets a field yet, so it is sent empty.
 */
@ActionValue("pet.user.app.fundingOrderDetail")
class UserFundingOrderDetailRequest : BaseApiModel()

package com.cytavel.allpay.sign.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks whether the signed-in user's balance auto-debit agreement is signed; callers set no fields.
 */
@ActionValue("com.alphapay.authSignQuery")
class GetBalanceSignResultRequest : BaseApiModel()

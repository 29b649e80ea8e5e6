package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/**
 * The pay type the user picked in the cashier.
 */
class PayTypeBean : Serializable

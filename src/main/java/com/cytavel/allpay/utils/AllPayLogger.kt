package com.cytavel.allpay.utils

import com.cytavel.publicbundle.logger.Logger

/**
 * The pay modules' log, under the tag AllPay.
 */
object AllPayLogger {
    fun log(message: String?) {
        Logger.log("AllPay", message)
    }
}

package com.cytavel.allpay.init

import com.cytavel.allpay.init.entity.AllPayConfig

/**
 * The pay config the cashier's init hands over. Null until then; every reader falls back to its
 * own defaults.
 */
object InitDataHolder {
    @JvmStatic
    var appConfig: AllPayConfig? = null
}

// Stand-in backend area: pay order status, balance sign result and order voucher status. Nothing
// here takes money: an order stays unpaid, a balance sign unsigned and a voucher pending, unless
// test code marks them (the mark* methods are for tests only; no app code calls them).
package com.cytavel.backend

import java.util.concurrent.ConcurrentHashMap

object Payments : Backend.Area {

    private val orderStatus = ConcurrentHashMap<String, String>()
    private val balanceSigned: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val voucherStatus = ConcurrentHashMap<String, String>()

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "alphapay.order.status.query" to { r ->
            r.requireUser()
            val orderId = r.string("orderId")
            if (orderId.isNullOrEmpty()) throw Backend.Error(1001, "订单号不能为空")
            mapOf("orderId" to orderId, "orderStatus" to (orderStatus[orderId] ?: "UNPAID"))
        },
        "com.alphapay.authSignQuery" to { r ->
            mapOf("signResult" to if (r.requireUser() in balanceSigned) "Y" else "N")
        },
        "alphapay.ordervoucher.query" to { r ->
            r.requireUser()
            val voucherNo = r.string("orderVoucherNo")
            if (voucherNo.isNullOrEmpty()) throw Backend.Error(1001, "凭证号不能为空")
            mapOf("orderVoucherNo" to voucherNo, "orderStatus" to (voucherStatus[voucherNo] ?: "PROCESSING"))
        },
    )

    /** Tests only: the order's status becomes [status] ("SUCCESS" paid, "FAIL" failed). */
    fun markOrder(orderId: String, status: String) {
        orderStatus[orderId] = status
    }

    /** Tests only: the user's balance sign (auto-debit agreement) is in place. */
    fun markBalanceSigned(userId: String) {
        balanceSigned.add(userId)
    }

    /** Tests only: the voucher's status becomes [status] ("SUCCESS", "FAIL" or "CLOSE"). */
    fun markVoucher(orderVoucherNo: String, status: String) {
        voucherStatus[orderVoucherNo] = status
    }

    override fun reset() {
        orderStatus.clear()
        balanceSigned.clear()
        voucherStatus.clear()
    }
}

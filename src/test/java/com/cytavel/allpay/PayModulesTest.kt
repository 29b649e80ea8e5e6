/*
 * Drives each payment module through onResultBundle with a ComponentData built by preOrder, then
 * checks the channel and final callbacks recorded in results, in their order. The pay helper sets
 * both listeners before it hands over the bundle, so answers a module gives synchronously are
 * recorded. Answers delivered later need idle() on the main looper, or waitForResults for the
 * Alipay thread. Server order states are set with Payments.markOrder before a module polls.
 * queries(statusQuery) counts every status call since setUp, which fixes the retry counts each
 * channel config produces.
 */
package com.cytavel.allpay

import android.app.ProgressDialog
import android.os.Bundle
import com.cytavel.allpay.agentpay.balance.HBBalancePayModule
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.agentpay.common.HBCommonPayModule
import com.cytavel.allpay.agentpay.common.HbCommonDCEPPayModule
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.agentpay.listener.IChannelResultListener
import com.cytavel.allpay.agentpay.payali.HBAliIPayModule
import com.cytavel.allpay.agentpay.paycmb.HBCMBPayModule
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.init.entity.AllPayConfig
import com.cytavel.allpay.init.entity.QueryConfig
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.CredentialData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.backend.Payments
import com.cytavel.thirdpartypay.HelloThirdPartyPay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayModulesTest : PayTestBase() {

    private val statusQuery = "alphapay.order.status.query"

    /**
     * Each order gets businessType pet. payFailMsg is always set, but it only appears where a
     * module passes the cashier's failure message through, as in the digital RMB fail case.
     */
    private fun preOrder(channel: String, status: String? = null, params: String? = null, orders: List<String> = listOf("O1")) = Bundle().apply {
        putSerializable("preOrderInfo", ComponentData().also {
            it.channel = channel
            it.status = status
            it.credential = CredentialData().apply { this.params = params }
            it.orders = orders.map { id -> OrderInfoBean().apply { orderId = id; businessType = "pet" } }
            it.payFailMsg = "余额不足"
        })
    }

    /**
     * Listeners are set before onResultBundle so that synchronous answers given inside that call
     * are recorded. Returning the module lets a caller chain resume(), as the empty-order test
     * does.
     */
    private fun <M : BasePayModule> pay(module: M, bundle: Bundle): M {
        module.setPayListener(object : IAllPayListener {
            override fun onSuccess(message: String?) { results += "success" }
            override fun onFailure(errorCode: Int, errorMsg: String?) { results += "fail $errorCode $errorMsg" }
        })
        module.setChannelListener(object : IChannelResultListener {
            override fun onChannelResult(status: String?) { results += "channel $status" }
        })
        module.onResultBundle(bundle)
        return module
    }

    @Test
    fun alipayAnswersCancelledAndEmptyParamsFailAtOnce() {
        pay(HBAliIPayModule(activity), preOrder("5", params = "out_trade_no=O1"))
        // The Alipay module answers from a thread of its own, so waitForResults first waits for an
        // entry; idle() then runs the rest on the main looper. Channel code 6001 arrives before
        // the -1001 failure.
        waitForResults()
        idle()
        assertEquals(listOf("channel 6001", "fail -1001 已取消支付"), results)

        results.clear()
        // With empty params the module fails synchronously with no channel result, so no waiting
        // is needed.
        pay(HBAliIPayModule(activity), preOrder("5", params = ""))
        assertEquals(listOf("fail -1001 支付失败"), results)
    }

    @Test
    fun bankAppsAnswerUnpaidAndCuqAsksTheServer() {
        pay(HBCommonPayModule(activity), preOrder("22", params = "abc-order"))
        // Channel 22 reports CANCEL synchronously and maps it to -1999. The recorded start carries
        // the params after its channel prefix.
        assertEquals(listOf("channel CANCEL", "fail -1999 用户取消支付"), results)
        assertEquals("ABC_PAY:abc-order", HelloThirdPartyPay.startedPays.last())

        results.clear()
        pay(HBCommonPayModule(activity), preOrder("23", params = "cuq-order"))
        idle()
        // Channel 23 reports UNKNOWN and then asks the server once. With no order marked, that
        // single query ends in -1006.
        assertEquals(listOf("channel UNKNOWN", "fail -1006 未查询到支付结果，请稍后查看订单"), results)
        assertEquals(1, queries(statusQuery))

        results.clear()
        Payments.markOrder("O2", "SUCCESS")
        pay(HBCommonPayModule(activity), preOrder("23", params = "cuq-order", orders = listOf("O2")))
        idle()
        // Same channel, but O2 is marked SUCCESS first, so the one query turns UNKNOWN into
        // success.
        assertEquals(listOf("channel UNKNOWN", "success"), results)

        results.clear()
        pay(HBCommonPayModule(activity), preOrder("99", params = "x"))
        // An unrecognised channel code produces no callback at all.
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun ccbAndCmbAskTheServerWhenTheUserComesBack() {
        Payments.markOrder("C1", "SUCCESS")
        pay(HBCommonPayModule(activity), preOrder("21", params = "ccb-order", orders = listOf("C1")))
        // For channel 21 nothing is reported until the activity is stopped and restarted. The
        // resume starts the server query, which finds C1 marked SUCCESS.
        assertEquals(emptyList<String>(), results)
        controller.pause().stop()
        controller.restart().resume()
        idle()
        assertEquals(listOf("success"), results)

        results.clear()
        val cmb = preOrder("24", orders = listOf("M1"))
        (cmb.getSerializable("preOrderInfo") as ComponentData).extra = mapOf("orderNo" to "M1")
        pay(HBCMBPayModule(activity), cmb)
        // The extra map reaches the CMB start as JSON text.
        assertEquals("CMB_PAY:{\"orderNo\":\"M1\"}", HelloThirdPartyPay.startedPays.last())
        controller.pause().stop()
        controller.restart().resume()
        idle()
        // No config for the channel: 3 retries after the first query.
        assertEquals(listOf("fail -1006 未查询到支付结果，请稍后查看订单"), results)
        // The 1 is the CCB query earlier in this test, because queries totals all status calls
        // since setUp. The CMB poll adds 4: the first query plus three retries.
        assertEquals(1 + 4, queries(statusQuery))
    }

    @Test
    fun pollingFollowsTheChannelConfigAndEndsInSuccessFailureOrTimeout() {
        InitDataHolder.appConfig = AllPayConfig().apply {
            // Traced below, this config gives the first query after 1000 ms, then one query every
            // 2000 ms, with 2 retries after the first query. That makes three queries at most.
            channelQueryConfigs = mapOf("10" to AllPayConfig.ChannelQueryConfig().apply { normalPay = QueryConfig(2, 1000L, 2000L) })
        }
        pay(HBBalancePayModule(activity), preOrder("10", "processing", orders = listOf("B1")))
        // A progress dialog stays up while the status is polled, and it is dismissed after
        // success.
        assertEquals("正在查询支付结果…", shadowOf(ShadowDialog.getLatestDialog() as ProgressDialog).message)
        idle(999)
        assertEquals(0, queries(statusQuery))
        idle(1)
        assertEquals(1, queries(statusQuery))
        idle(2000)
        assertEquals(2, queries(statusQuery))
        Payments.markOrder("B1", "SUCCESS")
        idle(2000)
        // B1's third query, at 5000 ms, finds SUCCESS.
        assertEquals(listOf("success"), results)
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)

        results.clear()
        pay(HBBalancePayModule(activity), preOrder("10", "processing", orders = listOf("B2")))
        idle()
        assertEquals(listOf("fail -1006 未查询到支付结果，请稍后查看订单"), results)
        // 3 + 3 means B1's three queries plus B2's three, none of which finds a result, so B2 ends
        // in -1006.
        assertEquals(3 + 3, queries(statusQuery))

        results.clear()
        Payments.markOrder("B3", "FAIL")
        pay(HBBalancePayModule(activity), preOrder("10", "processing", orders = listOf("B3")))
        idle()
        assertEquals(listOf("fail -1001 支付失败"), results)
        // One more query: B3 is already FAIL, so the first answer ends polling with -1001.
        assertEquals(7, queries(statusQuery))
    }

    @Test
    fun balanceAndDigitalRmbTakeTheCashierStatus() {
        pay(HBBalancePayModule(activity), preOrder("10", "SUCCESS"))
        pay(HBBalancePayModule(activity), preOrder("10", ""))
        pay(HbCommonDCEPPayModule(activity), preOrder("30", "success"))
        pay(HbCommonDCEPPayModule(activity), preOrder("30", "fail"))
        // The balance module reports the final result before its channel status. SUCCESS gives
        // success then SUCCESS; an empty status gives -1001 then channel -1. The digital RMB
        // module reports no channel status and passes payFailMsg through with -1999.
        assertEquals(listOf("success", "channel SUCCESS", "fail -1001 支付失败", "channel -1", "success", "fail -1999 余额不足"), results)

        results.clear()
        Payments.markOrder("D1", "SUCCESS")
        pay(HbCommonDCEPPayModule(activity), preOrder("30", "processing", orders = listOf("D1")))
        idle()
        // A processing status makes digital RMB poll, and the first query finds D1 marked SUCCESS.
        assertEquals(listOf("success"), results)
    }

    @Test
    fun anEmptyOrderListIsCaught() {
        // Balance: nothing to query, ORDER_QUERY_EMPTY at once.
        pay(HBBalancePayModule(activity), preOrder("10", "processing", orders = emptyList()))
        assertEquals(listOf("fail -1005 订单信息为空，无法查询支付结果"), results)
        // Balance sends no query at all before failing with -1005.
        assertEquals(0, queries(statusQuery))

        // Digital RMB polls without an order; the server refuses each query.
        results.clear()
        pay(HbCommonDCEPPayModule(activity), preOrder("30", "processing", orders = emptyList()))
        idle()
        assertEquals(listOf("fail -1006 支付失败，请稍后重试"), results)
        // Four queries: the first plus three retries, as with no channel config. The final -1006
        // carries a different message from the timeout case.
        assertEquals(4, queries(statusQuery))

        // Nothing saved: resume() does nothing.
        results.clear()
        // An empty Bundle leaves the module nothing saved, so a later resume() fires no callback.
        pay(HBBalancePayModule(activity), Bundle()).resume()
        assertEquals(emptyList<String>(), results)
    }
}

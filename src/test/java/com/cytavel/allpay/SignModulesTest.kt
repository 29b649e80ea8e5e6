/*
 * Exercises SignContractManager for each HBSignType, the two result-polling helpers and
 * SignAndWithholdHelper, checking the success or failure entries the listeners append to results.
 * Channels that leave the app are answered from the test side. WeChat requests land in its content
 * provider, the balance page runs as PaySchemeWebActivity with its WebViewClient, and outcomes
 * arrive as local broadcasts. Server states are set with Payments before polling starts, and
 * queries counts the calls made for each query action.
 */
package com.cytavel.allpay

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.init.entity.AllPayConfig
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.SignContractManager
import com.cytavel.allpay.sign.activity.PaySchemeWebActivity
import com.cytavel.allpay.sign.helper.GetBalanceSignResultHelper
import com.cytavel.allpay.sign.helper.GetOrderVoucherResultHelper
import com.cytavel.allpay.sign.helper.SignAndWithholdHelper
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.backend.Payments
import com.cytavel.platform.service.account.AccountServiceStandIn
import com.hello.pet.WeChatApp
import com.hello.pet.installWeChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class SignModulesTest : PayTestBase() {

    /**
     * Each call builds a fresh manager with the shared listener, so results accumulate across
     * calls in one test. params defaults to P.
     */
    private fun sign(type: HBSignType, params: String? = "P") = SignContractManager(activity).apply {
        setSignModel(SignContractBean().apply { signType = type.type; signParams = params })
        setOnSignResultListener(listener)
        startSign()
    }

    private val listener = object : OnSignResultListener {
        override fun onSignContractSuccess() { results += "success" }
        override fun onSignContractFailed(errorCode: Int, errorMsg: String) { results += "fail $errorCode $errorMsg" }
    }

    private fun broadcast(action: String) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(action))
        // idle(0) runs only what is already due, so the receivers run without moving the looper
        // clock forward.
        idle(0)
    }

    @Test
    fun alipayDeductAndZhimaFreezeAnswerCancelledAndUnknownTypesAreRefused() {
        sign(HBSignType.SIGN_CHANNEL_ALI)
        idle()
        sign(HBSignType.PRE_AUTH_FREEZE)
        // The deduct sign reports cancel (60001) on the main looper. The freeze answers from its
        // own thread, so the test waits for two entries. A sign type of card is refused
        // synchronously with -2001.
        waitForResults(2)
        SignContractManager(activity).apply { setSignModel(SignContractBean().apply { signType = "card" }); setOnSignResultListener(listener) }.startSign()
        assertEquals(listOf("fail 60001 签约取消", "fail -3001 已取消授权", "fail -2001 当前环境不支持该签约方式"), results)
    }

    @Test
    fun wechatSignNeedsARecentWeChatAndSendsItsRequest() {
        sign(HBSignType.SIGN_CHANNEL_WECHAT_SCORE)
        sign(HBSignType.SIGN_CHANNEL_WECHAT_ENTRUST)
        // With no WeChat installed, both WeChat types fail with -2001 and send no request.
        assertEquals(List(2) { "fail -2001 您还未安装微信，请安装后再试" }, results)

        results.clear()
        InitDataHolder.appConfig = AllPayConfig().apply { wxAppId = "wx-test" }
        // installWeChat also clears WeChatApp.sent. With the first version the score sign is
        // refused as too old, while the entrust sign still sends its request. That request carries
        // the params as pre_entrustweb_id, along with the configured app id.
        installWeChat(0x25020400)
        sign(HBSignType.SIGN_CHANNEL_WECHAT_SCORE, "T1")
        assertEquals(listOf("fail -2001 微信版本过低，请升级后再试"), results)
        sign(HBSignType.SIGN_CHANNEL_WECHAT_ENTRUST, "E1")
        assertEquals(listOf("openBusinessWebview [wx-test, 12, {\"pre_entrustweb_id\":\"E1\"}]"), WeChatApp.sent)

        installWeChat(0x25020500)
        sign(HBSignType.SIGN_CHANNEL_WECHAT_SCORE, "T2")
        assertTrue(WeChatApp.sent.last(), WeChatApp.sent.last().startsWith("openBusinessView [wx-test, wxpayScoreEnable, apply_permissions_token=T2, {\"miniProgramType\": 0}"))
        // After the newer install the score request is sent, and results still holds only the
        // earlier refusal: sending a request adds no entry.
        assertEquals(1, results.size)
    }

    @Test
    fun balanceSignPollsWhenThePageClosesOrTakesTheSuccessBroadcast() {
        sign(HBSignType.SIGN_CHANNEL_BALANCE, "https://pay.example/balance-sign")
        val page = Robolectric.buildActivity(PaySchemeWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val webView = page.get().window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://pay.example/balance-sign", shadowOf(webView).lastLoadedUrl)
        // Ordinary URLs stay inside the WebView, while the hellopet scheme URL finishes the page.
        assertEquals(false, shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://pay.example/next"))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hellopet://sign/done")
        assertTrue(page.get().isFinishing)
        page.destroy()
        // Once the page is destroyed, idle lets the balance sign query run against a user who is
        // not signed.
        idle()
        // Not signed: maxQueryCount defaults to 5 queries.
        assertEquals(listOf("fail -5001 未查询到签约结果"), results)
        assertEquals(5, queries("com.alphapay.authSignQuery"))

        results.clear()
        Payments.markBalanceSigned("u1")
        sign(HBSignType.SIGN_CHANNEL_BALANCE, "https://pay.example/balance-sign")
        // With u1 signed, finishing and destroying the page leads to one success from the query.
        // The next sign ends through the success broadcast instead, without a page.
        Robolectric.buildActivity(PaySchemeWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().apply { get().finish() }.pause().stop().destroy()
        idle()
        sign(HBSignType.SIGN_CHANNEL_BALANCE, "https://pay.example/balance-sign")
        broadcast("com.cytavel.pay.balance.sign.success")
        assertEquals(listOf("success", "success"), results)
    }

    @Test
    fun zhimaPayAfterUseOpensAlipayAndReportsTheCancelBroadcast() {
        sign(HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE, "a=1&b")
        val page = "https://render.alipay.com/p/yuyan/180020010000706007/index.html?signStr=a%3D1%26b"
        val alipays = "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(page)
        // Without Alipay installed, the sign opens a web URL that wraps the alipays URI, which in
        // turn wraps the render page holding the encoded params. Each layer is passed through
        // Uri.encode once.
        assertEquals("https://render.alipay.com/p/s/i/?scheme=" + Uri.encode(alipays), shadowOf(activity).nextStartedActivity.dataString)

        // Once a package resolves the alipays scheme, the manager starts the alipays URI directly.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "AlipayEntry" }
        })
        sign(HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE, "a=1&b")
        assertEquals(alipays, shadowOf(activity).nextStartedActivity.dataString)
        broadcast("com.cytavel.pay.zhima.apso.cancel")
        // One broadcast reaches both managers started in this test, so each one reports -4001.
        assertEquals(List(2) { "fail -4001 已取消开通先用后付" }, results)
        controller.destroy()
        broadcast("com.cytavel.pay.zhima.apso.cancel")
        // After the activity is destroyed, the broadcast adds nothing.
        assertEquals(2, results.size)
    }

    @Test
    fun signResultPollingEndsInSuccessFailureCloseOrTimeout() {
        val ends = mapOf("V1" to "SUCCESS", "V2" to "FAIL", "V3" to "CLOSE")
        ends.forEach { (no, status) -> Payments.markVoucher(no, status) }
        for ((no, type) in listOf("V1" to HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE, "V2" to HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE,
                "V3" to HBSignType.PRE_AUTH_FREEZE, "V4" to HBSignType.PRE_AUTH_FREEZE, "V5" to HBSignType.SIGN_CHANNEL_ALI)) {
            // With a count of 2, V4 and V5 make three queries each. V1 to V3 stop at their first
            // answer because their status is already final.
            GetOrderVoucherResultHelper(WeakReference(activity), 1000, 2000, 2, type.type)
                .startPolling(no, { results += "$no success" }, { code, msg -> results += "$no $code $msg" })
            idle()
        }
        // The failure code depends on the sign type: pay-after-use fails with -4002, freeze close
        // with -3003, freeze timeout with -3004, and the Alipay channel with -2999.
        assertEquals(listOf("V1 success", "V2 -4002 开通先用后付失败", "V3 -3003 授权订单已关闭", "V4 -3004 未查询到授权结果", "V5 -2999 签约失败"), results)
        // One query each for V1, V2 and V3, then three each for V4 and V5.
        assertEquals(3 + 3 + 3, queries("alphapay.ordervoucher.query"))

        results.clear()
        AccountServiceStandIn.reset()
        GetBalanceSignResultHelper(WeakReference(activity), 3).startPolling({ results += "success" }, { code, msg -> results += "$code $msg" })
        idle()
        // After AccountServiceStandIn.reset the balance poll fails with -5002.
        assertEquals(listOf("-5002 登录已失效，请重新登录"), results)
    }

    @Test
    fun signThenWithholdConfirmsTheSignOrderThenTheWithholdOrder() {
        val withholdListener = object : SignAndWithholdHelper.SignAndWithholdListener {
            override fun onSignFailed(errorCode: Int, errorMsg: String) { results += "sign fail $errorCode" }
            override fun onWithholdFailed(errorCode: Int, errorMsg: String) { results += "withhold fail $errorCode" }
            override fun onSignSuccess() { results += "sign success" }
            override fun onWithholdSuccess() { results += "withhold success" }
        }
        // Every start uses sign order S1, the given withhold order, sceneType feed and channel
        // ALI.
        fun start(type: HBSignType, withhold: String, businessType: String? = "pet") = SignAndWithholdHelper.startSignAndWithhold(activity,
            SignContractBean().apply {
                signType = type.type; this.businessType = businessType; sceneType = "feed"; paySignOrderNo = "S1"; withholdOrderNo = withhold
            }, "ALI", withholdListener)

        Payments.markOrder("S1", "SUCCESS")
        start(HBSignType.SIGN_CHANNEL_BALANCE, "W1")
        broadcast("com.cytavel.pay.balance.sign.success")
        idle()
        assertEquals(listOf("sign success", "withhold fail -1006"), results)
        // The broadcast gives sign success. The 1 is the query that confirms S1; the 4 are queries
        // for W1, which is never marked, before -1006.
        assertEquals(1 + 4, queries("alphapay.order.status.query"))

        results.clear()
        Payments.markOrder("W2", "SUCCESS")
        // W2 is marked SUCCESS, so both steps succeed.
        start(HBSignType.SIGN_CHANNEL_BALANCE, "W2")
        broadcast("com.cytavel.pay.balance.sign.success")
        idle()
        start(HBSignType.PRE_AUTH_FREEZE, "W3")
        waitForResults(3)
        start(HBSignType.PRE_AUTH_FREEZE, "W3", businessType = " ")
        assertEquals(listOf("sign success", "withhold success", "sign fail -3001"), results.take(3))
        // The freeze is cancelled from its own thread with -3001, and the blank businessType start
        // adds nothing before the asserts, so there are still three entries.
        assertEquals(3, results.size)
    }
}

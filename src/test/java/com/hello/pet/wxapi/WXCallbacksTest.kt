/*
 * Checks the two WeChat entry activities under Robolectric by calling their SDK callbacks
 * directly. A ShowMessageFromWX request opens the link in messageExt as a browsable view intent,
 * and the activity finishes whether or not there is a link. A WXLaunchMiniProgram response's
 * extMsg goes both to callbacks registered in WxMiniProgramCallbackHolder and to a local broadcast
 * for the pay flow. Creating the pay entry activity fills WXPreOrder.APP_ID.
 */
package com.hello.pet.wxapi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.carkey.module.pay.preorder.WXPreOrder
import com.cheyaoshi.ckshare.CkShareConfig
import com.cytavel.allpay.agentpay.paywxminiprogram.MiniProgramResultHandler
import com.cytavel.platform.service.common.wxservice.WxMiniProgramCallback
import com.cytavel.platform.services.wx.WxMiniProgramCallbackHolder
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXCallbacksTest {

    @Test
    fun showMessageOpensItsLinkAndFinishesAndAnEmptyMessageOnlyFinishes() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // The share config holds this app id once the entry activity is set up.
        assertEquals("YOUR_WX_APP_ID", CkShareConfig.wxAppId)
        entry.onReq(ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "hellopet://router/app/home" } })
        val opened = shadowOf(entry).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("hellopet://router/app/home", opened.dataString)
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertTrue(entry.isFinishing)

        val empty = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // A request with no message starts nothing but still finishes the activity.
        empty.onReq(ShowMessageFromWX.Req())
        assertEquals(null, shadowOf(empty).nextStartedActivity)
        assertTrue(empty.isFinishing)
    }

    @Test
    fun miniProgramResponseGoesToTheCallbacksAndThePayFlow() {
        val heard = mutableListOf<String?>()
        val callback = object : WxMiniProgramCallback {
            override fun onMiniProgramResult(extMsg: String?) { heard += "callback $extMsg" }
        }
        WxMiniProgramCallbackHolder.register(callback)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // Listens for the pay flow's local broadcast, using the action and extra key that
        // MiniProgramResultHandler defines.
        LocalBroadcastManager.getInstance(entry).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { heard += "pay flow " + intent.getStringExtra(MiniProgramResultHandler.KEY_EXT_MSG) }
        }, IntentFilter(MiniProgramResultHandler.ACTION_MINI_PROGRAM_RESULT))

        entry.onResp(WXLaunchMiniProgram.Resp().apply { extMsg = "{\"payResult\":\"SUCCESS\"}" })
        // The local broadcast is delivered on the main looper, so the looper is run before
        // checking. The holder's callback is heard before the broadcast.
        shadowOf(Looper.getMainLooper()).idle()
        WxMiniProgramCallbackHolder.unregister(callback)
        assertEquals(listOf("callback {\"payResult\":\"SUCCESS\"}", "pay flow {\"payResult\":\"SUCCESS\"}"), heard)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun payEntrySetsThePayAppId() {
        // Cleared first, so the check proves that creating the activity set it.
        WXPreOrder.APP_ID = null
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup()
        assertEquals("YOUR_WX_APP_ID", WXPreOrder.APP_ID)
    }
}

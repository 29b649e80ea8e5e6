package com.hello.pet.support.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.hello.pet.R
import com.cytavel.publicbundle.logger.Logger
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/**
 * Shares to WeChat with the WeChat OpenSDK: a mini program card to a chat, or a web page to
 * Moments. Without WeChat installed nothing is sent and the user is told so. Call on the main
 * thread.
 */
object WxShareUtil {

    /** The app's WeChat app id, the one WXEntryActivity hands the share config. */
    const val WX_APP_ID = "YOUR_WX_APP_ID"

    /** The original id (gh_...) of the mini program that shared cards open. */
    const val MINI_PROGRAM_USER_NAME = "YOUR_MINI_PROGRAM_ID"

    // WeChat's limits on the thumbnail: 128 KB for a mini program card, 32 KB for a web page.
    private const val MINI_PROGRAM_THUMB_BYTES = 128 * 1024
    private const val WEB_PAGE_THUMB_BYTES = 32 * 1024

    /**
     * Loads url as a bitmap and hands it to callback on the main thread; null when url is empty
     * or the load fails.
     */
    @JvmStatic
    fun loadBitmap(activity: Activity, url: String, callback: (Bitmap?) -> Unit) {
        if (url.isEmpty()) {
            callback(null)
            return
        }
        Glide.with(activity).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                callback(resource)
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                Logger.log("share", "share--> thumbnail failed: ${e?.message}")
                callback(null)
            }
        })
    }

    /**
     * The mini program type the running environment shares: release (0) on "pro", preview (2)
     * elsewhere.
     */
    @JvmStatic
    fun defaultMiniProgramType(): Int {
        return if (PetSharePreload.getInstance().environment == "pro") 0 else 2
    }

    /**
     * Sends a mini program card to a WeChat chat: page path of the mini program, webpageUrl for
     * WeChat versions without mini programs, title, desc and thumb (scaled to fit 500 x 400; a plain
     * one when null).
     */
    @JvmStatic
    @JvmOverloads
    fun shareMiniProgram(
        activity: Activity,
        webpageUrl: String,
        path: String,
        title: String?,
        desc: String?,
        thumb: Bitmap?,
        miniProgramType: Int = defaultMiniProgramType()
    ) {
        val api = createApi(activity) ?: return
        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = webpageUrl
        miniProgram.miniprogramType = miniProgramType
        miniProgram.userName = MINI_PROGRAM_USER_NAME
        miniProgram.path = path
        val message = WXMediaMessage(miniProgram)
        message.title = title
        message.description = desc
        // WeChat refuses a card without a thumbnail: with no picture, a plain one stands in.
        val cardThumb = thumb ?: Bitmap.createBitmap(100, 80, Bitmap.Config.RGB_565).apply { eraseColor(Color.WHITE) }
        message.thumbData = compress(cardThumb, 500, 400, MINI_PROGRAM_THUMB_BYTES)
        send(api, "miniProgram", message, SendMessageToWX.Req.WXSceneSession)
    }

    /**
     * Sends a web page (url, title, thumb scaled to fit 150 x 150) to WeChat Moments.
     */
    @JvmStatic
    fun shareWebPage(activity: Activity, url: String, title: String?, thumb: Bitmap?) {
        val api = createApi(activity) ?: return
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val message = WXMediaMessage(webpage)
        message.title = title
        if (thumb != null) {
            message.thumbData = compress(thumb, 150, 150, WEB_PAGE_THUMB_BYTES)
        }
        send(api, "webpage", message, SendMessageToWX.Req.WXSceneTimeline)
    }

    /** The registered WeChat API, or null (after telling the user) when WeChat is not installed. */
    private fun createApi(activity: Activity): IWXAPI? {
        val api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true)
        if (!api.isWXAppInstalled()) {
            Logger.log("share", "share--> WeChat not installed")
            Toast.makeText(activity, R.string.pet_alert_wx_not_installed, Toast.LENGTH_SHORT).show()
            return null
        }
        api.registerApp(WX_APP_ID)
        return api
    }

    private fun send(api: IWXAPI, type: String, message: WXMediaMessage, scene: Int) {
        val req = SendMessageToWX.Req()
        req.transaction = type + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        val sent = api.sendReq(req)
        Logger.log("share", "share--> $type sent=$sent")
    }

    /**
     * bitmap as JPEG bytes, scaled down to fit maxWidth x maxHeight, at the best quality that stays
     * within maxBytes (down to quality 10). bitmap itself is left as it is.
     */
    private fun compress(bitmap: Bitmap, maxWidth: Int, maxHeight: Int, maxBytes: Int): ByteArray {
        val scale = minOf(1f, maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                bitmap,
                maxOf(1, (bitmap.width * scale).toInt()),
                maxOf(1, (bitmap.height * scale).toInt()),
                true
            )
        } else {
            bitmap
        }
        var quality = 90
        var bytes: ByteArray
        do {
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            quality -= 10
        } while (bytes.size > maxBytes && quality >= 10)
        if (scaled !== bitmap) {
            scaled.recycle()
        }
        return bytes
    }
}

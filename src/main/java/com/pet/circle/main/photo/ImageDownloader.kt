package com.pet.circle.main.photo

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/**
 * 图片下载: saves a picture from the web into the cache and tells where it is (null on failure),
 * on the main thread.
 */
object ImageDownloader {

    interface DownloadFinishListener {
        fun onDownloadFinish(path: String?)
    }

    fun download(context: Context, url: String, listener: DownloadFinishListener) {
        val file = File(context.cacheDir, "post_card_${url.hashCode()}.jpg")
        thread {
            val path = try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                file.absolutePath
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { listener.onDownloadFinish(path) }
        }
    }
}

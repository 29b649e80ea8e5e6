package com.hello.pet.livefeed.utils

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import com.cytavel.publicbundle.sp.SPHandle
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

/**
 * Small helpers shared by the picture and video post blocks.
 */
object PetBlockUtils {

    /**
     * The signed-in user's id, kept by the host in "sp_miaowa_shareinfo". Null without a context,
     * empty when nobody is signed in.
     */
    fun getUserId(context: Context?): String? {
        if (context == null) return null
        return SPHandle.getInstance(context, "sp_miaowa_shareinfo").getString("key_miaowa_id")
    }

    /**
     * Height the post's media shrinks to while the comment dialog is open: the screen width at
     * 16:9, so the media stays whole above the dialog.
     */
    fun getDynamicHeight(context: Context?): Int {
        val metrics = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
        return metrics.widthPixels * 9 / 16
    }

    /**
     * Image address for Glide. Null becomes an empty string, which Glide answers with its error
     * drawable instead of a crash.
     */
    fun formatImageUrl(url: String?): String {
        return url?.trim().orEmpty()
    }

    /** Avatar address for Glide; same rule as [formatImageUrl]. */
    fun getAvatarUrl(url: String?): String {
        return formatImageUrl(url)
    }

    /**
     * Cover image of a video: the OSS snapshot of its first second. Null or empty input gives an
     * empty string.
     */
    fun getProxyUrl(videoUrl: String?): String {
        if (TextUtils.isEmpty(videoUrl) || videoUrl == "null") return ""
        return "$videoUrl?x-oss-process=video/snapshot,t_1000,f_jpg,w_0,h_0,ar_auto"
    }

    /**
     * Below 10000 the count is shown whole; above, with one decimal cut (not rounded) and 万 or
     * 亿: 12345 -> "1.2万", 123456789 -> "1.2亿".
     */
    fun formatCount(count: Float): String {
        if (count < 10000f) {
            return count.toInt().toString()
        }
        val decimalFormat = DecimalFormat("0.0")
        decimalFormat.roundingMode = RoundingMode.DOWN
        return if (count < 100000000f) {
            "${decimalFormat.format(count / 10000f)}万"
        } else {
            "${decimalFormat.format(count / 100000000f)}亿"
        }
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on. Negative values show as "00:00".
     */
    fun formatTime(seconds: Number): String {
        val total = seconds.toLong().coerceAtLeast(0L)
        val hours = total / 3600
        val minutes = (total % 3600) / 60
        val secs = total % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, secs)
        }
    }

    /** Gives every non-null view the same click action. */
    fun setOnClickListeners(vararg views: View?, onClick: (View) -> Unit) {
        views.forEach { view ->
            view?.setOnClickListener { onClick(it) }
        }
    }

    /** Same as [setOnClickListeners]. */
    fun bindClick(vararg views: View?, onClick: (View) -> Unit) {
        setOnClickListeners(*views, onClick = onClick)
    }
}

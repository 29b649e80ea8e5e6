/*
 * Stateless helpers shared by the pet circle screens: styled text, count, weight and relative-time
 * formatting, OSS image and video URL building, reads of the current user and of stored share
 * info, and a refresh of PetCircleFragment. The methods do not depend on each other, except that
 * getRecMomentPageName compares against getMiaowaId. The three share-info getters read the same
 * preference file.
 */
package com.pet.circle.main.utils

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.FragmentActivity
import com.hello.pet.support.utils.PetOssUtils
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.publicbundle.sp.SPHandle
import com.pet.circle.main.PetCircleFragment
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object  PetCircleUtils {
    /**
     * @param beforeText  前文
     * @param afterText  后文
     *
     * **/
    public fun buildStyledText(beforeText: String, afterText: String): SpannableStringBuilder {
        // The first part is styled at 14dp and the appended part at 12dp, each with its own
        // colour. Spans for the appended part start at beforeText.length, so the two parts stay
        // styled separately even when either one is empty.
        val styledText = SpannableStringBuilder(beforeText)
        styledText.setSpan(
            ForegroundColorSpan(Color.parseColor("#ff373b3e")),
            0,
            styledText.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //字号
        styledText.setSpan(
            AbsoluteSizeSpan(14, true),
            0,
            styledText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        //在后面拼接自定义字符串
        styledText.append(afterText)
        //后文颜色
        styledText.setSpan(
            ForegroundColorSpan(Color.parseColor("#ff879099")),
            beforeText.length,
            styledText.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //后文字号
        styledText.setSpan(
            AbsoluteSizeSpan(12, true),
            beforeText.length,
            styledText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return styledText
    }
    public fun getCurrentUserId(): String? {
        return DBAccessor.getInstance().getUserAccessor().getUserId()
    }

    //格式化，根据数量，展示成xx.x万或xx.x亿的形式
    fun formatCount(count: Long): String {
        // Below 10000 the raw number is shown. Otherwise the count is divided by 10000 or
        // 100000000 and cut to one decimal instead of rounded. For example, 123456 gives 12.3456,
        // which is shown as "12.3万".
        return if (count < 10000) {
            count.toString()
        } else {
            val decimalFormat = DecimalFormat("#.0")
            decimalFormat.roundingMode = RoundingMode.DOWN
            val divisor: Float
            val unit: String
            val amount: String
            if (count < 100000000) {
                divisor = 10000f
                unit = "万"
            } else {
                divisor = 100000000f
                unit = "亿"
            }
            amount = decimalFormat.format(count / divisor)
            "${amount}${unit}"

        }
    }
    fun getMiaowaNickname(context: Context): String {
        return SPHandle.getInstance(context, "sp_miaowa_shareinfo").getString("key_miaowa_nickname_info")
    }
    fun getMiaowaId(context: Context): String {
        return SPHandle.getInstance(context, "sp_miaowa_shareinfo").getString("key_miaowa_id")
    }
    fun getMiaowaAvatar(context: Context): String {
        return SPHandle.getInstance(context, "sp_miaowa_shareinfo").getString("key_miaowa_avatar_info")
    }
    fun getRecMomentPageName(context: Context, pageId: Int, targetUserid: String): String {
        // Only pageId 7 is split into the user's own page or another user's page; every other id
        // maps to the tab name.
        if (pageId != 7) return "miaowa_app_index_rec_moment_tab"
        return if (targetUserid == getMiaowaId(context)) "miaowa_app_index_rec_moment_my"
        else "miaowa_app_index_rec_moment_its"
    }
    fun formatRelativeTime(timestamp: Long?): String {
        // A null timestamp yields an empty string.
        val time = timestamp ?: return ""
        val now = System.currentTimeMillis()
        val diff = now - time
        // Differences are in milliseconds and truncated by integer division. Under a minute, which
        // includes a future time with a negative difference, shows "1分钟前". A difference of
        // 216000000 ms shows "2天前". From three days on, an absolute date is shown, with the year
        // only when it differs from the current year.
        return when {
            diff < 60_000 -> "1分钟前"
            diff < 3600_000 -> "${diff / 60_000}分钟前"
            diff < 86400_000 -> "${diff / 3600_000}小时前"
            diff < 259200_000 -> "${diff / 86400_000}天前"
            else -> {
                try {
                    SimpleDateFormat(
                        if (isSameYear(time)) "MM月dd日" else "yyyy年MM月dd日"
                    ).format(Date(time))
                } catch (e: Exception) {
                    ""
                }
            }
        }

    }
    fun buildOssImageUrl(url: String?): String? {
        // A null or empty URL is returned unchanged.
        if (TextUtils.isEmpty(url)) return url
        //如果是 gif
        val imgType = if (url?.contains(".gif") == true) "src" else "webp"
        // When processing parameters are already present, only the missing resize, quality and
        // format steps are appended. The checks are substring matches on the whole URL. Otherwise
        // the full chain, including auto-orient, is added. GIFs request format src instead of
        // webp.
        if (url?.contains("x-oss-process") == true) {
            var resizeUrl = ""
            if (!url.contains("resize")) {
                resizeUrl = "/resize,w_300"
            }
            if (!url.contains("quality")) {
                resizeUrl += "/quality,q_80"
            }
            if (!url.contains("format")) {
                resizeUrl += "/format,$imgType"
            }
            return "$url$resizeUrl"
        }
        return "${url}?x-oss-process=image/resize,w_300/auto-orient,1/quality,q_80/format,$imgType"
    }
    //oss 快照
    fun buildVideoSnapshotUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) return url
        // Requests a jpg frame at 1000 ms from OSS; the w_0, h_0 and ar_auto parameters are passed
        // through as written.
        return "$url?x-oss-process=video/snapshot,t_1000,f_jpg,w_0,h_0,ar_auto"
    }
    private fun isSameYear(timestamp: Long): Boolean {
        val today = Calendar.getInstance()
        val past = Calendar.getInstance().apply { time = Date(timestamp) }
        return today.get(Calendar.YEAR) == past.get(Calendar.YEAR)
    }
    /**
     * Does nothing unless the context is a FragmentActivity. It checks only top-level fragments
     * and their direct children, then calls scrollToTopAndRefresh on each PetCircleFragment it
     * finds.
     */
    fun refreshCircleFragment(context: Context, text: String) {
        (context as? FragmentActivity)?.supportFragmentManager?.fragments?.flatMap { listOf(it) + it.childFragmentManager.fragments }
            ?.filterIsInstance<PetCircleFragment>()?.forEach { it.scrollToTopAndRefresh() }
    }
    //格式化重量
    fun formatWeight(weight: Long): String {
        // Values are in grams. For example, 1500 gives "1.50kg" and 250000 gives "25.00万g". From
        // 1000000 up the value is shown in tonnes, always with two decimals.
        val decimalFormat = DecimalFormat("#.00")
        return when {
            weight < 1000 -> "${weight}g"
            weight < 100000 -> {
                val kgValue = weight / 1000f
                "${decimalFormat.format(kgValue)}kg"
            }
            weight < 1000000 -> {
                val wValue = weight / 10000f
                "${decimalFormat.format(wValue)}万g"
            }
            else -> {
                val tValue = weight / 1000000f
                "${decimalFormat.format(tValue)}吨"
            }
        }
    }
    //获取缩略图
    fun getThumbnailUrl(url: String?): String? {
        // A null URL is passed on as an empty string; the size is fixed at 120 by 120.
        return PetOssUtils.getResizedUrl(url?:"", 120, 120)
    }

}

/*
 * Collects stateless helpers for the cat house screens: scaling numbers and weights into
 * two-decimal units, a counting animation for a TextView, picking a cat picture by type and level,
 * opening the cat house page through WebStarter, and day and time checks. The only state any
 * method keeps is the SharedPreferences entry that isFirstStartToday reads and rewrites, so the
 * methods can be called in any order. The Number returned by toScaledNumber can be passed to
 * startNumberDanceAnimation.
 */
package com.pet.virtual.main.utils

import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import com.hello.pet.R
import com.cytavel.bundlelibrary.util.WebStarter
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

object CatHouseUtils {

    /**
     * 小于1000的数值保留整数，大于等于1000时按单位换算并保留2位小数（向下取整）
     */
    fun toScaledNumber(value:Int) : Number{
        // Branches are checked in order, so negative values fall into the first and come back
        // unchanged as Int. Larger values come back as a BigDecimal truncated toward zero: 2599 /
        // 1000 gives 2.59, and 2000000 / 1000000 gives 2.00.
        return when {
            value < 1000 -> {
                value
            }
            1000 <= value && value < 100000 -> {
                value.toBigDecimal().divide(1000.toBigDecimal(), 2, RoundingMode.DOWN)
            }
            100000 <= value && value < 1000000 -> {
                value.toBigDecimal().divide(10000.toBigDecimal(), 2, RoundingMode.DOWN)
            }
            else -> {
                value.toBigDecimal().divide(1000000.toBigDecimal(), 2, RoundingMode.DOWN)
            }
        }
    }

    //保留2位小数单位取整
    fun formatWeight(value:Int): String{
        // Uses the same thresholds and divisors as toScaledNumber and appends that branch's unit
        // suffix. For example, 999 gives "999克", and 12345 gives 12.34 with the second branch's
        // suffix, because RoundingMode.DOWN drops the third decimal.
        return when {
            value < 1000 -> {
                "$value" + "克"
            }
            1000 <= value && value < 100000 -> {
                value.toBigDecimal().divide(1000.toBigDecimal(), 2, RoundingMode.DOWN).toString() + "千克"
            }
            100000 <= value && value < 1000000 -> {
                value.toBigDecimal().divide(10000.toBigDecimal(), 2, RoundingMode.DOWN).toString() + "万克"
            }
            else -> {
                value.toBigDecimal().divide(1000000.toBigDecimal(), 2, RoundingMode.DOWN).toString() + "顿"
            }
        }
    }

    /**
     * 启动数字跳号动画，从0跳变到目标值
     * @receiver    : 目标view
     * @callBack    : 动画执行时的回调
     * @number      : 数字跳变的目标值
     * @duration    : 数字跳变动画时长
     */
    fun TextView.startNumberDanceAnimation(number:Number, duration: Long, callBack: ((text:String)->Unit)){
        // The animator runs from 0 to number.toFloat(). An Int or BigDecimal target is converted
        // to float first, so very large values can lose precision.
        val valueAnimator = ValueAnimator.ofFloat(0F, number.toFloat()).setDuration(duration)
        // Only a Float target is shown with two decimals. Every other Number type, including the
        // BigDecimal that toScaledNumber returns, is formatted with no decimals, so each frame is
        // rounded to a whole number.
        val bit = if(number is Float) "2" else "0"

        // For a Float target the pattern becomes %1$01.2f, so a frame value of 6.314 is written as
        // "6.31". The minimum width of 1 never adds padding.
        val pattern = "%1\$01.${bit}f"
        // AccelerateInterpolator makes the count start slowly and speed up toward the target.
        valueAnimator.interpolator = AccelerateInterpolator()
        // Each frame sets the receiver's text and passes the same string to callBack, so the
        // callback sees exactly what is displayed.
        valueAnimator.addUpdateListener { animation ->
            val tmp = String.format(pattern, animation.animatedValue)
            text = tmp
            callBack(tmp)
        }
        // ValueAnimator needs a thread with a Looper, normally the main thread, because its
        // updates change the view.
        valueAnimator.start()
    }


    /**
     * 获取猫咪资源图片
     */
    fun getCatImageRes(catType:String?, level:Int?):Int{
        // Each of the five known catType strings maps levels 1 to 14 to its own image and level 15
        // to the shared ic_cat_full_15. A null or unknown catType, or any level outside 1 to 15
        // (including null), yields shorthair_01.
        return when(catType){
            "美短" -> {
                when(level){
                    1->R.mipmap.shorthair_01
                    2->R.mipmap.shorthair_02
                    3->R.mipmap.shorthair_03
                    4->R.mipmap.shorthair_04
                    5->R.mipmap.shorthair_05
                    6->R.mipmap.shorthair_06
                    7->R.mipmap.shorthair_07
                    8->R.mipmap.shorthair_08
                    9->R.mipmap.shorthair_09
                    10->R.mipmap.shorthair_10
                    11->R.mipmap.shorthair_11
                    12->R.mipmap.shorthair_12
                    13->R.mipmap.shorthair_13
                    14->R.mipmap.shorthair_14
                    15->R.mipmap.ic_cat_full_15
                    else->R.mipmap.shorthair_01
                }
            }
            "金吉拉" ->{
                when(level){
                    1->R.mipmap.chi_01
                    2->R.mipmap.chi_02
                    3->R.mipmap.chi_03
                    4->R.mipmap.chi_04
                    5->R.mipmap.chi_05
                    6->R.mipmap.chi_06
                    7->R.mipmap.chi_07
                    8->R.mipmap.chi_08
                    9->R.mipmap.chi_09
                    10->R.mipmap.chi_10
                    11->R.mipmap.chi_11
                    12->R.mipmap.chi_12
                    13->R.mipmap.chi_13
                    14->R.mipmap.chi_14
                    15->R.mipmap.ic_cat_full_15
                    else->R.mipmap.shorthair_01
                }
            }
            "狸花" ->{
                when(level){
                    1->R.mipmap.pear_01
                    2->R.mipmap.pear_02
                    3->R.mipmap.pear_03
                    4->R.mipmap.pear_04
                    5->R.mipmap.pear_05
                    6->R.mipmap.pear_06
                    7->R.mipmap.pear_07
                    8->R.mipmap.pear_08
                    9->R.mipmap.pear_09
                    10->R.mipmap.pear_10
                    11->R.mipmap.pear_11
                    12->R.mipmap.pear_12
                    13->R.mipmap.pear_13
                    14->R.mipmap.pear_14
                    15->R.mipmap.ic_cat_full_15
                    else->R.mipmap.shorthair_01
                }
            }
            "蓝猫" ->{
                when(level){
                    1->R.mipmap.blue_01
                    2->R.mipmap.blue_02
                    3->R.mipmap.blue_03
                    4->R.mipmap.blue_04
                    5->R.mipmap.blue_05
                    6->R.mipmap.blue_06
                    7->R.mipmap.blue_07
                    8->R.mipmap.blue_08
                    9->R.mipmap.blue_09
                    10->R.mipmap.blue_10
                    11->R.mipmap.blue_11
                    12->R.mipmap.blue_12
                    13->R.mipmap.blue_13
                    14->R.mipmap.blue_14
                    15->R.mipmap.ic_cat_full_15
                    else->R.mipmap.shorthair_01
                }
            }
            "金渐层" ->{
                when(level){
                    1->R.mipmap.golden_01
                    2->R.mipmap.golden_02
                    3->R.mipmap.golden_03
                    4->R.mipmap.golden_04
                    5->R.mipmap.golden_05
                    6->R.mipmap.golden_06
                    7->R.mipmap.golden_07
                    8->R.mipmap.golden_08
                    9->R.mipmap.golden_09
                    10->R.mipmap.golden_10
                    11->R.mipmap.golden_11
                    12->R.mipmap.golden_12
                    13->R.mipmap.golden_13
                    14->R.mipmap.golden_14
                    15->R.mipmap.ic_cat_full_15
                    else->R.mipmap.shorthair_01
                }
            }
            else->R.mipmap.shorthair_01
        }
    }

    /**
     * 打开猫屋主页
     * @param isMyCat : 是否打开自己的猫屋
     * @param targetUserID : 跳转目标猫猫用户的ID
     */
    fun openCatHousePage(context:Context, isMyCat:Boolean, targetUserID:String){
        val to : String
        // Both branches open the same page through WebStarter. Only the other-user branch adds
        // targetUserID as otherUserId, inserted as given by %s without URL encoding.
        if(isMyCat){
            to = "petapp://app.example/bifrost?name=AppPetWXSS&mrEnableKeepAlive=NO&appId=APP_ID_PLACEHOLDER&page=pages/user/app-my-cat/app-my-cat"
            WebStarter.from(context).url(to).start()
        }else{
            to = String.format("petapp://app.example/bifrost?name=AppPetWXSS&mrEnableKeepAlive=NO&appId=APP_ID_PLACEHOLDER&page=pages/user/app-my-cat/app-my-cat?otherUserId=%s", targetUserID)
            WebStarter.from(context).url(to).start()
        }
    }



    /**
     * 判断是不是白天
     */
    fun isDaytime():Boolean{
        // Formats the current hour in the device's default time zone. "HH" yields 00 to 23, which
        // toInt parses.
        val mSimpleDateFormat = SimpleDateFormat("HH")
        val date = Date()
        val time = mSimpleDateFormat.format(date)
        val hourOfDay = time.toInt()
        // The range is inclusive, so 08:00 through 21:59 counts as daytime and 22:00 through 07:59
        // does not.
        return hourOfDay in 8..21
    }

    /**
     * 判断用户是否今日第一次启动APP
     */
    fun isFirstStartToday(context: Context) : Boolean{
        try {
            // The last start day is kept in a private preferences file under the key startAppTime,
            // as a yyyy-MM-dd string in the default time zone.
            val sharedPreferences = context.getSharedPreferences("NB_TODAY_FIRST_START_APP", Context.MODE_PRIVATE)
            val startAppTime = sharedPreferences.getString("startAppTime", "2020-01-08")
            val dataFormat = SimpleDateFormat("yyyy-MM-dd")
            val startTime = dataFormat.format(Date())
            // Returns true only when the stored day differs from today, and then records today, so
            // a second call on the same day returns false. When nothing has been stored yet, the
            // default string is compared instead.
            if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(startAppTime) && startAppTime != startTime){
                //第一次启动APP时，将启动时间存到缓存中
                sharedPreferences.edit().putString("startAppTime", startTime).commit()
                return true
            }else{
                return false
            }
        } catch (e:Exception) {
            Log.d("", "今日首次启动APP,获取异常：$e");
            // Any exception counts as a first start. If reading the preferences keeps failing, the
            // method returns true on every call.
            return true
        }
    }

    /**
     * 从每天22:26开始，按天重复执行的定时任务
     */
    fun scheduleDayLightTimer() {
        // The calendar keeps today's date and sets only the time fields to 22:26:00. Milliseconds
        // are left as they were.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 22)
        calendar.set(Calendar.MINUTE,26)
        calendar.set(Calendar.SECOND, 0)
        val date: Date = calendar.getTime()
        // Each call creates a new Timer with its own background thread, so repeated calls add more
        // daily schedules.
        val timer = Timer()
        // If 22:26 has already passed today, fixed-rate scheduling runs the task immediately.
        // After that it repeats every 86,400,000 ms, which is one day.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
            }
        }, date, 1000* 60 * 60* 24)
    }

}

/*
 * Turns epoch-millisecond timestamps into date strings in the device's default time zone.
 * isSameDay compares a timestamp's day with today's by comparing those strings.
 */
package com.pet.virtual.main.utils

import java.text.SimpleDateFormat
import java.util.Calendar

object DateUtil {

    /**
     * 根据时间戳获取日期
     */
    fun formatDate(targetTime: Long): String {
        val instance = Calendar.getInstance()
        instance.timeInMillis = targetTime
        // A new SimpleDateFormat is built on every call, so callers on different threads never
        // share a formatter.
        return SimpleDateFormat("yyyy-MM-dd").format(instance.time)
    }

    fun formatDateWithDots(targetTime: Long): String {
        val instance = Calendar.getInstance()
        instance.timeInMillis = targetTime
        return SimpleDateFormat("yyyy.MM.dd").format(instance.time)
    }


    /**
     * 根据时间戳获取日期12-20 这种类型
     */
    fun formatMonthDay(targetTime: Long): String {
        val instance = Calendar.getInstance()
        instance.timeInMillis = targetTime
        return SimpleDateFormat("MM-dd").format(instance.time)
    }

    fun isSameDay(targetTime: Long): Boolean{
        val day = formatDate(targetTime)
        val today = formatDate(System.currentTimeMillis())
        // Both timestamps go through the same yyyy-MM-dd format, so any two times on the same
        // local calendar day compare equal, for example 00:01 and 23:59 of one day.
        return day == today
    }
}

/*
 * Holds the waybill handed to the track screen and turns a pair of timestamps into whole minutes,
 * an hours-and-minutes label or fractional hours.
 */
package com.zalravo.driver.utils

import java.text.SimpleDateFormat

object TrackUtils {
    // 打开轨迹页面前由其他页面设置
    var trackMapInfo: TrackMapInfo? = null

    private fun millisBetween(startTime: String, endTime: String, format: String): Long {
        val simpleDateFormat = SimpleDateFormat(format)
        // Gives end minus start, so an end before the start is negative; text that does not parse
        // throws ParseException.
        return simpleDateFormat.parse(endTime)!!.time - simpleDateFormat.parse(startTime)!!.time
    }

    // 相差的分钟数
    fun dateDiff(startTime: String, endTime: String, format: String): Long {
        // Truncates toward zero, so leftover seconds are dropped.
        return millisBetween(startTime, endTime, format) / 60000
    }

    // 相差的时长，如 "2小时30分钟"
    fun dateDiff2(startTime: String, endTime: String, format: String): String {
        val minutes = dateDiff(startTime, endTime, format)
        return "${minutes / 60}小时${minutes % 60}分钟"
    }

    // 相差的小时数，用于计算平均速度
    fun dateDiff3(startTime: String, endTime: String, format: String): Double {
        return millisBetween(startTime, endTime, format) / 3600000.0
    }
}

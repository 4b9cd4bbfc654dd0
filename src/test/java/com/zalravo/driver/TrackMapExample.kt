/*
 * Builds the sample waybill that both test classes use, and walks the track screen once, printing
 * texts and the map log instead of asserting. The run keeps the order the screen needs: it stores
 * the waybill, then taps a stop and idles the looper so the address arrives, closes the panel, and
 * finally leaves playback running.
 */
package com.zalravo.driver

import android.os.Looper.getMainLooper
import android.widget.TextView
import com.zalravo.driver.utils.MarkerInfo
import com.zalravo.driver.utils.TrackMapInfo
import com.zalravo.driver.utils.TrackUtils
import kotlinx.android.synthetic.main.activity_trackmap.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

// 示例运单：苏州工业园区到上海张江，5 个轨迹点，2 个停车点
fun sampleWaybill(
    status: Int = 3,
    startAddressDetail: String = "工业园区星湖街328号",
    allListData: List<TrackMapInfo.PointData> = listOf(
        TrackMapInfo.PointData(31.3161, 120.7242),
        TrackMapInfo.PointData(31.3500, 120.8500),
        TrackMapInfo.PointData(31.3850, 120.9810),
        TrackMapInfo.PointData(31.3450, 121.2600),
        TrackMapInfo.PointData(31.2070, 121.5970)
    )
) = TrackMapInfo(
    truckNo = "苏E12345",
    startAddress = "江苏省苏州市",
    startAddressDetail = startAddressDetail,
    startCountyCode = "320571",
    endAddress = "上海市浦东新区",
    endAddressDetail = "张江路88号",
    endCountyCode = "310115",
    status = status,
    loadTime = "2026-12-01 08:00:00",
    unLoadTime = "2026-12-01 10:30:00",
    distance = 120.0,
    stopListData = listOf(
        TrackMapInfo.StopData(31.3852, 120.9812, "2026-12-01 09:00:00", "2026-12-01 09:30:00"),
        TrackMapInfo.StopData(31.3300, 121.1000, "2026-12-01 09:50:00", "2026-12-01 10:05:00")
    ),
    allListData = allListData
)

/**
 * The README's example: it plays the screens that fill TrackUtils.trackMapInfo and the host that taps the map,
 * then prints what the screen shows and what the map stand-in drew. Run: mvn test -Dtest=TrackMapExample
 */
@RunWith(RobolectricTestRunner::class)
class TrackMapExample {
    @Test
    fun run() {
        TrackUtils.trackMapInfo = sampleWaybill()
        val activity = Robolectric.buildActivity(TrackMapActivity::class.java).setup().get()
        // Prints each view as its resource entry name and text, such as "tvTitle: 苏E12345".
        fun show(vararg views: TextView) = views.forEach { println("${activity.resources.getResourceEntryName(it.id)}: ${it.text}") }
        show(activity.tvTitle, activity.tvStart, activity.tvEnd, activity.tvTime, activity.tvMileage, activity.tvTime2, activity.tvTime3)

        val map = activity.aMap!!
        map.clickMarker(map.mapScreenMarkers.first { it.getObject() is MarkerInfo })
        // Runs the posted reverse-geocode reply so that tvStopInfo holds the address before it is
        // printed.
        shadowOf(getMainLooper()).idle()
        show(activity.tvStopTime, activity.tvStopInfo)
        activity.ivClose.performClick()

        activity.ivPlay.performClick()
        // 80 s of simulated time lets the overlay's 100 ms steps run before the log is printed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(80))
        ShadowLog.getLogsForTag("AMap").forEach { println("AMap: ${it.msg}") }
    }
}

package com.zalravo.driver

import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import com.amap.api.maps.model.Marker
import com.jwy.logistic.R
import com.zalravo.driver.utils.MarkerInfo
import com.zalravo.driver.utils.TrackMapInfo
import com.zalravo.driver.utils.TrackUtils
import kotlinx.android.synthetic.main.activity_trackmap.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackMapActivityTest {
    /**
     * Stores the waybill after the activity is built but before setup runs its lifecycle; the
     * shared TrackUtils field keeps it after the test.
     */
    private fun open(waybill: TrackMapInfo = sampleWaybill()) =
        Robolectric.buildActivity(TrackMapActivity::class.java).also { TrackUtils.trackMapInfo = waybill }.setup()

    /**
     * Every line logged under the AMap tag that starts with prefix, in log order; an empty prefix
     * keeps all of them.
     */
    private fun drawn(prefix: String) = ShadowLog.getLogsForTag("AMap").map { it.msg }.filter { it.startsWith(prefix) }

    /**
     * Advances the main looper's clock and runs due tasks, so 10 seconds lets up to 100 of the
     * overlay's 100 ms steps run.
     */
    private fun idle(seconds: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Resource id of the marker's current icon; throws if no icon was set.
     */
    private fun Marker.icon() = getOptions().icon!!.resId

    /**
     * Texts of the time range, mileage, duration and average speed views, in that order.
     */
    private fun TrackMapActivity.texts() = listOf(tvTime, tvMileage, tvTime2, tvTime3).map { it.text.toString() }

    /**
     * Resource id that the play button's current image was created from.
     */
    private fun TrackMapActivity.playIcon() = shadowOf(ivPlay.drawable).createdFromResId

    @Test
    fun opensWaybill() {
        val activity = open().get()
        assertEquals(listOf("苏E12345", "江苏省苏州市工业园区星湖街328号", "上海市浦东新区张江路88号"),
            listOf(activity.tvTitle, activity.tvStart, activity.tvEnd).map { it.text.toString() })
        // The time range is loadTime-unLoadTime; 08:00 to 10:30 is 2.5 h, shown as 2小时30分钟, and
        // 120.0 km / 2.5 h gives the 48.00 average.
        assertEquals(listOf("2026-12-01 08:00:00-2026-12-01 10:30:00", "120.0", "2小时30分钟", "48.00"), activity.texts())
    }

    @Test
    fun otherStatusesShowDashesOrLayoutDefaults() {
        // Status 1 shows dashes everywhere, status 2 keeps only the time range (its end is not
        // checked), and status 5 leaves the layout's empty texts.
        assertEquals(listOf("--", "--", "--", "--"), open(sampleWaybill(status = 1)).get().texts())
        val loaded = open(sampleWaybill(status = 2)).get().texts()
        assertTrue(loaded[0].startsWith("2026-12-01 08:00:00-20"))
        assertEquals(listOf("--", "--", "--"), loaded.drop(1))
        assertEquals(listOf("", "", "", ""), open(sampleWaybill(status = 5)).get().texts())
    }

    @Test
    fun drawsTrackFramedOnFirstAndLastPoint() {
        open()
        assertEquals(listOf("polyline [(31.3161,120.7242), (31.35,120.85), (31.385,120.981), (31.345,121.26), (31.207,121.597)]"), drawn("polyline"))
        assertEquals(listOf("animateCamera bounds (31.207,120.7242)-(31.3161,121.597) padding 100"), drawn("animateCamera"))
    }

    @Test
    fun marksGeocodedStartThenEnd() {
        open()
        // Start, then end: each gets an icon_map1 or icon_map2 marker, an icon_map5 marker and a
        // 25000 m circle at its geocoded spot, which here is the first or last track point. The
        // regex keeps only these lines.
        assertEquals(listOf("marker icon_map1 at (31.3161,120.7242)", "marker icon_map5 at (31.3161,120.7242)",
            "circle (31.3161,120.7242) radius 25000.0", "marker icon_map2 at (31.207,121.597)",
            "marker icon_map5 at (31.207,121.597)", "circle (31.207,121.597) radius 25000.0"),
            drawn("").filter { Regex("map[125]|circle").containsMatchIn(it) })
    }

    @Test
    fun unknownStartAddressDrawsNoStartOrEnd() {
        open(sampleWaybill(startAddressDetail = "无名路1号"))
        assertEquals(emptyList<String>(), drawn("").filter { Regex("map[125]|circle").containsMatchIn(it) })
    }

    @Test
    fun onePointDrawsNoLineMovesCameraToStartAndRefusesPlay() {
        // A single point draws no polyline and moves the camera to it at zoom 7. Play then shows
        // the 路线错误 toast and adds no car marker.
        val activity = open(sampleWaybill(allListData = listOf(TrackMapInfo.PointData(31.3161, 120.7242)))).get()
        assertEquals(emptyList<String>(), drawn("polyline"))
        assertEquals(listOf("moveCamera position (31.3161,120.7242) zoom 7.0 tilt 30.0 bearing 0.0"), drawn("moveCamera"))
        activity.ivPlay.performClick()
        assertEquals("路线错误", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), drawn("marker icon_car"))
    }

    @Test
    fun tappingStopShowsItsTimeAndAddressButStartMarkerDoesNothing() {
        val activity = open().get()
        val map = activity.aMap!!
        // A tap on the start marker leaves the close button hidden.
        map.clickMarker(map.mapScreenMarkers.first { it.icon() == R.drawable.icon_map1 })
        assertEquals(View.GONE, activity.ivClose.visibility)
        // The markers carrying MarkerInfo are the stops, and the first is the 09:00 stop.
        val (first, second) = map.mapScreenMarkers.filter { it.getObject() is MarkerInfo }
        map.clickMarker(first)
        idle(1)
        assertEquals(R.drawable.icon_map3, first.icon())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(activity.ivClose, activity.llInfo).map { it.visibility })
        // 30 is the minutes from 09:00 to 09:30 of the first stop.
        assertEquals("停车30 分钟 | 2026-12-01 09:00:00停车", activity.tvStopTime.text.toString())
        assertEquals("停靠点: 江苏省昆山市花桥镇物流园1号", activity.tvStopInfo.text.toString())
        map.clickMarker(second)
        idle(1)
        // Choosing another stop turns the previous one back to icon_map4 and marks the new one
        // icon_map3.
        assertEquals(listOf(R.drawable.icon_map4, R.drawable.icon_map3), listOf(first.icon(), second.icon()))
        // The second stop at (31.33,121.1) has no known place within the query radius, so the
        // fallback text shows.
        assertEquals("停靠点: 暂时没搜到相关数据", activity.tvStopInfo.text.toString())
    }

    @Test
    fun closingStopRestoresIconAndTrackPanel() {
        val activity = open().get()
        val stop = activity.aMap!!.mapScreenMarkers.first { it.getObject() is MarkerInfo }
        activity.aMap!!.clickMarker(stop)
        // No idle runs before the close, so the address reply is still queued.
        activity.ivClose.performClick()
        assertEquals(R.drawable.icon_map4, stop.icon())
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(activity.ivClose, activity.tvStopInfo, activity.llStopTime, activity.llTime, activity.tvStart, activity.tvEnd, activity.llInfo)
                .map { it.visibility })
    }

    @Test
    fun playMovesCarPausesResumesAndEnds() {
        val activity = open().get()
        // After ten seconds the car is east of the start longitude, and the button shows
        // icon_stop2 while it plays.
        activity.ivPlay.performClick()
        idle(10)
        // The car is the last marker added, after the play tap.
        val car = activity.aMap!!.mapScreenMarkers.last()
        val moved = car.position
        assertTrue(moved!!.longitude > 120.7242)
        assertEquals(R.drawable.icon_stop2, activity.playIcon())
        // A second tap pauses: ten more seconds leave the car in place and bring back icon_play.
        activity.ivPlay.performClick()
        idle(10)
        assertEquals(moved, car.position)
        assertEquals(R.drawable.icon_play, activity.playIcon())
        // Resuming for 80 s reaches the end, where the car is hidden on the last point, 121.597.
        activity.ivPlay.performClick()
        idle(80)
        assertFalse(car.isVisible)
        assertEquals(121.597, car.position!!.longitude, 1e-9)
        assertEquals(R.drawable.icon_play, activity.playIcon())
        // Play after the end shows the car again on the first point.
        activity.ivPlay.performClick()
        assertTrue(car.isVisible)
        assertEquals(120.7242, car.position!!.longitude, 1e-9)
    }

    @Test
    fun backFinishesAndDestroyStopsPlaybackAndMap() {
        val controller = open()
        val activity = controller.get()
        activity.ivPlay.performClick()
        idle(10)
        val car = activity.aMap!!.mapScreenMarkers.last()
        val position = car.position
        // Pause, save and destroy stop the overlay, so 80 more seconds leave the car where it was.
        controller.pause().saveInstanceState(Bundle()).stop().destroy()
        idle(80)
        assertEquals(position, car.position)
        assertTrue(car.isVisible)
        assertEquals(listOf("onPause", "onSaveInstanceState", "onDestroy"), drawn("on").drop(2))
        activity.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }
}

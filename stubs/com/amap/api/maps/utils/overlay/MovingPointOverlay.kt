// Stand-in for AMap's MovingPointOverlay: moves a marker along points at an even speed over the total
// duration, one step every 100 ms on the main looper, telling the listener the metres left after each step.
package com.amap.api.maps.utils.overlay

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker

class MovingPointOverlay(map: AMap?, private val marker: Marker?) {
    private val handler = Handler(Looper.getMainLooper())
    private val step = Runnable { step() }
    private var points: List<LatLng> = emptyList()
    private var moveListener: MoveListener? = null
    private var totalMillis = 0L
    private var elapsedMillis = 0L
    private var destroyed = false

    fun interface MoveListener {
        fun move(distance: Double)
    }

    fun setMoveListener(moveListener: MoveListener?) {
        this.moveListener = moveListener
    }

    fun setPoints(points: List<LatLng>) {
        this.points = ArrayList(points)
        elapsedMillis = 0
        marker!!.position = points[0]
    }

    fun setTotalDuration(seconds: Int) {
        totalMillis = seconds * 1000L
    }

    fun startSmoothMove() {
        handler.removeCallbacks(step)
        if (!destroyed) handler.postDelayed(step, STEP_MILLIS)
    }

    fun stopMove() = handler.removeCallbacks(step)

    fun setVisible(visible: Boolean) = marker!!.setVisible(visible)

    fun destroy() {
        stopMove()
        destroyed = true
    }

    private fun step() {
        elapsedMillis = minOf(elapsedMillis + STEP_MILLIS, totalMillis)
        val lengths = points.zipWithNext { a, b ->
            val metres = FloatArray(1)
            Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, metres)
            metres[0].toDouble()
        }
        val total = lengths.sum()
        val travelled = total * (elapsedMillis.toDouble() / totalMillis)
        var left = travelled
        var position = points.last()
        for (i in lengths.indices) {
            if (left < lengths[i]) {
                val f = left / lengths[i]
                position = LatLng(
                    points[i].latitude + f * (points[i + 1].latitude - points[i].latitude),
                    points[i].longitude + f * (points[i + 1].longitude - points[i].longitude)
                )
                break
            }
            left -= lengths[i]
        }
        marker!!.position = position
        moveListener?.move(total - travelled)
        if (elapsedMillis < totalMillis) handler.postDelayed(step, STEP_MILLIS)
    }

    private companion object {
        const val STEP_MILLIS = 100L
    }
}

// Stand-in for AMap's SpatialRelationUtil: the nearest point of a polyline, worked out in degrees.
package com.amap.api.maps.utils

import android.util.Pair
import com.amap.api.maps.model.LatLng
import kotlin.math.hypot

object SpatialRelationUtil {
    // The index where the segment nearest to point starts, and the nearest point on that segment.
    fun calShortestDistancePoint(points: List<LatLng>, point: LatLng): Pair<Int, LatLng> {
        return (0 until points.size - 1).map { i ->
            val a = points[i]
            val b = points[i + 1]
            val dLat = b.latitude - a.latitude
            val dLng = b.longitude - a.longitude
            val lengthSquared = dLat * dLat + dLng * dLng
            val t = if (lengthSquared == 0.0) 0.0
            else (((point.latitude - a.latitude) * dLat + (point.longitude - a.longitude) * dLng) / lengthSquared).coerceIn(0.0, 1.0)
            Pair(i, LatLng(a.latitude + t * dLat, a.longitude + t * dLng))
        }.minByOrNull { hypot(point.latitude - it.second.latitude, point.longitude - it.second.longitude) }!!
    }
}

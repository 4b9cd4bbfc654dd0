// Stand-in for AMap's 3D map SDK (its renderer is native OpenGL for Android devices only): the map keeps
// what it is given and writes one log line (tag "AMap") for each marker, polyline and circle it draws, each
// camera change and each MapView lifecycle call. clickMarker plays the host's tap on a drawn marker.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val map = AMap(context)

    /**
     * Each lifecycle call only writes a log line in this stub, while AMap's MapView drives its map
     * view through these calls.
     */
    fun onCreate(savedInstanceState: Bundle?) = map.log("onCreate")

    fun onResume() = map.log("onResume")

    fun onPause() = map.log("onPause")

    fun onSaveInstanceState(outState: Bundle) = map.log("onSaveInstanceState")

    fun onDestroy() = map.log("onDestroy")
}

class AMap(private val context: Context) {
    val uiSettings = UiSettings()
    /**
     * This list gets every added marker, hidden ones included, unlike AMap's getMapScreenMarkers,
     * which gives the markers on screen.
     */
    val mapScreenMarkers = ArrayList<Marker>()
    private var onMarkerClickListener: OnMarkerClickListener? = null

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun addMarker(options: MarkerOptions) = Marker(this, options).also { mapScreenMarkers.add(it); draw(it) }

    fun addPolyline(options: PolylineOptions) = Polyline().also { log("polyline ${options.points}") }

    fun addCircle(options: CircleOptions) = Circle().also { log("circle ${options.center} radius ${options.radius}") }

    fun moveCamera(update: CameraUpdate) = log("moveCamera $update")

    fun animateCamera(update: CameraUpdate) = log("animateCamera $update")

    fun clickMarker(marker: Marker) = onMarkerClickListener?.onMarkerClick(marker) ?: false

    fun draw(marker: Marker) {
        val icon = marker.getOptions().icon?.let { context.resources.getResourceEntryName(it.resId) } ?: "default"
        log("marker $icon at ${marker.position}" + if (marker.isVisible) "" else " hidden")
    }

    fun log(line: String) {
        Log.i("AMap", line)
    }
}

class UiSettings {
    var isScaleControlsEnabled = true
    var isCompassEnabled = false
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isZoomControlsEnabled = true
}

class CameraUpdate(private val change: String) {
    override fun toString() = change
}

object CameraUpdateFactory {
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate("bounds $bounds padding $padding")

    fun newCameraPosition(position: CameraPosition) = CameraUpdate("position $position")
}

// Stand-in for the model classes of AMap's 3D map SDK: what the map stand-in draws, kept as given.
package com.amap.api.maps.model

import com.amap.api.maps.AMap

data class LatLng(val latitude: Double, val longitude: Double) {
    override fun toString() = "($latitude,$longitude)"
}

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    override fun toString() = "$southwest-$northeast"

    class Builder {
        private val points = ArrayList<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }
}

class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float) {
    override fun toString() = "$target zoom $zoom tilt $tilt bearing $bearing"
}

class BitmapDescriptor(val resId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resId: Int) = BitmapDescriptor(resId)
}

class MarkerOptions {
    var icon: BitmapDescriptor? = null
    var latLng: LatLng? = null
    val position: LatLng
        get() = latLng!!

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    fun position(position: LatLng) = apply { latLng = position }

    /**
     * draggable and anchor ignore their arguments in this stub, while in AMap they make the marker
     * draggable and set the icon point placed on the position.
     */
    fun draggable(draggable: Boolean) = this

    fun anchor(u: Float, v: Float) = this
}

// Each change of the icon or visibility is drawn again.
class Marker(private val map: AMap, private val options: MarkerOptions) {
    private var data: Any? = null
    private var visible = true
    val isVisible get() = visible
    var position: LatLng?
        get() = options.latLng
        set(value) {
            options.latLng = value
        }

    fun getOptions() = options

    fun setIcon(icon: BitmapDescriptor) {
        options.icon = icon
        map.draw(this)
    }

    fun getObject() = data

    fun setObject(data: Any) {
        this.data = data
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        map.draw(this)
    }
}

class PolylineOptions {
    val points = ArrayList<LatLng>()

    /**
     * Texture, gradient and width are ignored in this stub, so a polyline is logged by its points
     * alone.
     */
    fun setCustomTexture(texture: BitmapDescriptor) = this

    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }

    fun useGradient(useGradient: Boolean) = this

    fun width(width: Float) = this
}

class Polyline

class CircleOptions {
    var center: LatLng? = null
    var radius = 0.0

    fun center(center: LatLng) = apply { this.center = center }

    fun radius(radius: Double) = apply { this.radius = radius }

    fun setStrokeDottedLineType(type: Int) = this

    fun strokeColor(color: Int) = this

    fun strokeWidth(width: Float) = this
}

class Circle

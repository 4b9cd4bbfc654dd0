// Stand-in for AMap's search SDK geocoder: AMap's online geocoding needs its servers and a key, so this one
// looks addresses up in the known places of places.txt beside it and answers on the main looper.
package com.amap.api.services.geocoder

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint

class GeocodeQuery(val locationName: String, val city: String)

class GeocodeAddress(val latLonPoint: LatLonPoint)

class GeocodeResult(val geocodeAddressList: List<GeocodeAddress>)

class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String)

class RegeocodeAddress(val formatAddress: String)

class RegeocodeResult(val regeocodeAddress: RegeocodeAddress?)

class GeocodeSearch(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGeocodeSearchListener? = null

    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int)

        fun onGeocodeSearched(result: GeocodeResult?, rCode: Int)
    }

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener) {
        this.listener = listener
    }

    // The known place whose address is the query's, or an empty list.
    fun getFromLocationNameAsyn(query: GeocodeQuery) {
        val result = GeocodeResult(listOfNotNull(places[query.locationName]?.let { GeocodeAddress(it) }))
        handler.post { listener?.onGeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS) }
    }

    // The address of the nearest known place within the query's radius, or none.
    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val metres = FloatArray(1)
        val nearest = places.entries.map { (address, point) ->
            Location.distanceBetween(query.point.latitude, query.point.longitude, point.latitude, point.longitude, metres)
            address to metres[0]
        }.filter { it.second <= query.radius }.minByOrNull { it.second }
        val result = RegeocodeResult(nearest?.let { RegeocodeAddress(it.first) })
        handler.post { listener?.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS) }
    }

    companion object {
        const val AMAP = "autonavi"

        // Each line of places.txt: latitude, longitude and address, split by spaces; '#' starts a comment.
        private val places = GeocodeSearch::class.java.getResourceAsStream("places.txt")!!.bufferedReader().readLines()
            .filter { !it.startsWith("#") && it.isNotBlank() }
            .map { it.split(" ", limit = 3) }
            .associate { (latitude, longitude, address) -> address to LatLonPoint(latitude.toDouble(), longitude.toDouble()) }
    }
}

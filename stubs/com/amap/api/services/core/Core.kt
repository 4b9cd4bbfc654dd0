// Stand-in for the core classes of AMap's search SDK.
package com.amap.api.services.core

class AMapException : Exception() {
    companion object {
        const val CODE_AMAP_SUCCESS = 1000
    }
}

class LatLonPoint(val latitude: Double, val longitude: Double)

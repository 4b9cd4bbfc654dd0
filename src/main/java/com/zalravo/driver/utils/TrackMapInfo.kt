package com.zalravo.driver.utils

// 运单轨迹，时间格式 "yyyy-MM-dd HH:mm:ss"，distance 单位为公里
class TrackMapInfo(
    val truckNo: String,
    val startAddress: String,
    val startAddressDetail: String,
    val startCountyCode: String,
    val endAddress: String,
    val endAddressDetail: String,
    val endCountyCode: String,
    val status: Int,
    val loadTime: String,
    val unLoadTime: String,
    val distance: Double,
    val stopListData: List<StopData>,
    val allListData: List<PointData>
) {
    // 停车点
    class StopData(val lat: Double, val lon: Double, val stopStartTime: String, val stopEndTime: String)

    // 轨迹点
    class PointData(val lat: Double, val lon: Double)
}

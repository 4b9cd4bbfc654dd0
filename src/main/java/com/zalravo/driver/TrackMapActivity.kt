/*
 * Shows one truck's recorded trip on an AMap map: it draws the route from the shared
 * TrackUtils.trackMapInfo, fills the header fields by trip status, and puts clickable markers on
 * each stop. The start and end addresses are geocoded one after the other. setMapData queries the
 * start, and only the start's reply in onGeocodeSearched queries the end, with isStartAddress
 * telling the two replies apart. Tapping a stop marker swaps the info panel for stop details and
 * starts a reverse geocode whose reply fills tvStopInfo; ivClose swaps the panels back. The play
 * button moves a MovingPointOverlay along pointsList, toggling pause and resume through isStart
 * and isMove.
 */
package com.zalravo.driver

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.SpatialRelationUtil
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.jwy.logistic.R
import com.jwy.logistic.utils.Logger
import com.jwy.logistic.utils.StatusBarUtil
import com.zalravo.driver.utils.MarkerInfo
import com.zalravo.driver.utils.TrackUtils
import kotlinx.android.synthetic.main.activity_trackmap.*
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

class TrackMapActivity : AppCompatActivity(), AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Assigned once in initMapView, and every later use unwraps it with !!, so initMapView must
     * run before listener and setMapData.
     */
    var aMap: AMap? = null
    var mUiSettings: UiSettings? = null
    /**
     * Created in listener; both geocode replies and reverse geocode replies come back to this
     * activity through it.
     */
    private var geocoderSearch: GeocodeSearch? = null

    // 平滑移动插件
    private var smoothMarker: MovingPointOverlay? = null

    // 标点
    private var markerStart: Marker? = null
    private var markerEnd: Marker? = null
    /**
     * The stop marker currently shown with the highlighted icon; onMarkerClick and the close
     * button restore its normal icon.
     */
    private var markerCurrStop: Marker? = null
    /**
     * Route points in recording order, filled only by readLatLngs; the polyline, the camera bounds
     * and the playback path all read from it.
     */
    var pointsList: MutableList<LatLng> = ArrayList()
    var stopAddress = ""
    /**
     * Flipped to false by the first successful geocode reply and never set back, so every later
     * reply is placed as the end address.
     */
    var isStartAddress = true;//true是起点地址 false是终点地址
    private var mPolyline: Polyline? = null
    /**
     * Car icon moved by smoothMarker; created on the first playback and reused afterwards.
     */
    private var marker: Marker? = null


    //true为开始移动 false为暂停，默认暂停
    private var isMove = false

    //是否已开始轨迹回放
    private var isStart = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trackmap)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.StatusBarLightMode(this)
        // The MapView must get onCreate before its map is read in initMapView; the other lifecycle
        // overrides forward to it in the same way.
        mMapView.onCreate(savedInstanceState)
        initMapView()
        listener()
        // listener must come before setMapData, because the geocode query started there goes to
        // the geocoderSearch created in listener.
        setMapData()
    }


    private fun initMapView() {
        if (aMap == null) {
            aMap = mMapView.map
            mUiSettings = aMap!!.uiSettings
        }

        // 关闭比例尺控件
        mUiSettings!!.isScaleControlsEnabled = false
        // 关闭指南针
        mUiSettings!!.isCompassEnabled = false
        // 禁用旋转
        mUiSettings!!.isRotateGesturesEnabled = false
        // 禁用倾斜
        mUiSettings!!.isTiltGesturesEnabled = false
        // 是否显示缩放按钮
        mUiSettings!!.isZoomControlsEnabled = false

    }

    override fun onDestroy() {
        super.onDestroy()
        if (smoothMarker != null) {
            // The move listener is cleared first so no playback callback reaches the views of a
            // destroyed activity.
            smoothMarker!!.setMoveListener(null)
            smoothMarker!!.destroy()
        }
        mMapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    private fun listener() {
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)
        //添加标记监听
        aMap!!.setOnMarkerClickListener(this)
        ivPlay.setOnClickListener {
            //开始移动
            startMove()
        }
        ivBack.setOnClickListener({
            this@TrackMapActivity.finish()
        })
        //关闭监听
        ivClose.setOnClickListener {
            // Undoes setStopMarker: restores the normal stop icon and shows the trip panels again;
            // markerCurrStop stays set, so a later tap resets that marker's icon once more.
            if (markerCurrStop != null) {
                markerCurrStop!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map4))
            }
            ivClose.setVisibility(View.GONE)
            tvStopInfo.setVisibility(View.GONE)
            llStopTime.setVisibility(View.GONE)
            llTime.setVisibility(View.VISIBLE)
            tvStart!!.setVisibility(View.VISIBLE)
            tvEnd!!.setVisibility(View.VISIBLE)
            llInfo.setVisibility(View.VISIBLE)
        }
    }


    private fun addPolylineInPlayGround() {
        // Fewer than two points cannot form a line; mPolyline then stays null, which startMove
        // checks before indexing pointsList.
        if (pointsList.size < 2) {
            return
        }

        mPolyline = aMap!!.addPolyline(
            PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture))
                .addAll(pointsList).useGradient(true)
                .width(18f)
        )
        // The bounds use only the first and last point, framed with 100 px padding.
        val builder = LatLngBounds.Builder()
        builder.include(pointsList[0])
        builder.include(pointsList[pointsList.size - 1])
        // 移动地图
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
    }

    private fun setMapData() {
        if (TrackUtils.trackMapInfo != null) {
            tvTitle.setText(TrackUtils.trackMapInfo!!.truckNo)
            tvStart.setText(
                TrackUtils.trackMapInfo!!
                    .startAddress.toString() + TrackUtils.trackMapInfo!!.startAddressDetail
            )
            tvEnd.setText(
                TrackUtils.trackMapInfo!!
                    .endAddress.toString() + TrackUtils.trackMapInfo!!.endAddressDetail
            )

            // Status picks which summary fields are filled; any value not listed here leaves them
            // as the layout set them.
            when (TrackUtils.trackMapInfo!!.status) {
                1 -> {//未装车 渲染黑色
                    tvTime.setText("--")
                    tvMileage.setText("--")
                    tvTime3.setText("--")
                    tvTime2.setText("--")
                }
                2 -> {//装车 显示装车时间渲染绿色 渲染到当前时间
                    // Status 2 shows the loading time up to the current clock time, formatted with
                    // the same pattern.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val str = simpleDateFormat.format(System.currentTimeMillis())
                    tvTime.setText(TrackUtils.trackMapInfo!!.loadTime.toString() + "-" + str)
                    tvMileage.setText(TrackUtils.trackMapInfo!!.distance.toString())
                    tvMileage.setText("--")
                    tvTime3.setText("--")
                    tvTime2.setText("--")
                }
                // For these statuses the span runs from load time to unload time, and tvTime2
                // shows TrackUtils.dateDiff2 over that span.
                3, 4, 7, 9, 10, 11 -> {
                    //在途  渲染黄色 渲染到卸车
                    //卸车 渲染橙色 渲染到卸车时间
                    //停靠中 渲染橙色 渲染到停靠时间
                    tvTime.setText(
                        TrackUtils.trackMapInfo!!
                            .loadTime.toString() + "-" + TrackUtils.trackMapInfo!!.unLoadTime
                    )
                    tvMileage.setText(TrackUtils.trackMapInfo!!.distance.toString())
                    tvTime2.setText(TrackUtils.dateDiff2(
                            TrackUtils.trackMapInfo!!.loadTime,
                            TrackUtils.trackMapInfo!!.unLoadTime,
                            "yyyy-MM-dd HH:mm:ss"
                        ))
                    val timelength = TrackUtils.dateDiff3(
                        TrackUtils.trackMapInfo!!.loadTime,
                        TrackUtils.trackMapInfo!!.unLoadTime,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                    Logger.e("时间","timeLength:$timelength")
                    // Average speed is distance over timelength; for example, distance 120 and
                    // timelength 3 give 40, shown as "40.00". The "#.00" pattern prints no leading
                    // zero, so 0.5 shows as ".50".
                    val speed: Double = TrackUtils.trackMapInfo!!.distance / timelength
                    val df = DecimalFormat("#.00")
                    tvTime3.setText("${df.format(speed)}")


                }
            }
            // Points must be read before the polyline is built, and the polyline must exist before
            // startMove can run; the start geocode then begins the chain that places the start and
            // end markers.
            readLatLngs()
            addPolylineInPlayGround()
            setMarker()
            setAddressGeoCode(
                TrackUtils.trackMapInfo!!.startAddress
                    .toString() + TrackUtils.trackMapInfo!!.startAddressDetail,
                TrackUtils.trackMapInfo!!.startCountyCode
            )
        }
    }

    private fun setAddressGeoCode(address: String, code: String) {
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        val geocodeQuery =
            GeocodeQuery(address, code)
        // The call returns at once, and the reply arrives later in onGeocodeSearched.
        geocoderSearch!!.getFromLocationNameAsyn(geocodeQuery)// 设置异步地理编码请求

    }

    private fun setMarker() {
        // Adds one marker per stop. Each marker carries a MarkerInfo whose time is the stop's
        // start and end joined by a comma, which setStopTime later splits. Its status "停车点" is how
        // onMarkerClick recognises stop markers.
        for (bean in TrackUtils.trackMapInfo!!
            .stopListData) {
            val markerStop = aMap!!.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map4))
                    .position(LatLng(bean.lat, bean.lon))
                    .draggable(true)
            )
            markerStop.setObject(
                MarkerInfo(
                    bean.stopStartTime.toString() + "," + bean.stopEndTime,
                    "停车点"
                )
            )
        }

    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // Markers without a MarkerInfo, such as the start, end and car markers, are ignored.
        // Returning true on every path marks the click as handled, so the map does not apply its
        // default marker behaviour.
        val markerInfo: MarkerInfo = marker!!.getObject() as? MarkerInfo ?: return true
        if ("停车点" == markerInfo.status) {
            //停车点
            if (markerCurrStop != null) {
                markerCurrStop!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map4))
            }
            // Only one stop is highlighted at a time: the previous one is reset before this marker
            // takes the highlighted icon and becomes markerCurrStop.
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map3))
            markerCurrStop = marker
            setStopMarker(markerInfo.time)
        }
        return true
    }

    private fun setStopMarker(time: String) {
        ivClose.setVisibility(View.VISIBLE)
        tvStopInfo.setVisibility(View.VISIBLE)
        llStopTime.setVisibility(View.VISIBLE)
        llTime.setVisibility(View.GONE)
        tvStart!!.setVisibility(View.GONE)
        tvEnd!!.setVisibility(View.GONE)
        llInfo.setVisibility(View.GONE)
        // onMarkerClick sets markerCurrStop just before calling here, so this branch runs on every
        // stop tap.
        if (markerCurrStop != null) {
            val latitude = markerCurrStop!!.getOptions()!!.position.latitude
            val longitude = markerCurrStop!!.getOptions()!!.position.longitude
            // The reverse geocode searches within 200 metres of the stop in AMap coordinates;
            // onRegeocodeSearched writes the answer into tvStopInfo.
            val regeocodeQuery =
                RegeocodeQuery(
                    LatLonPoint(
                        latitude,
                        longitude
                    ), 200f, GeocodeSearch.AMAP
                )
            geocoderSearch!!.getFromLocationAsyn(regeocodeQuery)
            setStopTime(time)
        }
    }

    private fun setStopTime(time: String) {
        // Splits the "start,end" string built in setMarker. For "A,B", arrayTime[0] is A and
        // arrayTime[1] is B, and the minute count comes from TrackUtils.dateDiff over that pair in
        // the given pattern.
        var arrayTime = time.split(",")
        val minutes =
            TrackUtils.dateDiff(arrayTime[0], arrayTime[1], "yyyy-MM-dd HH:mm:ss")
        tvStopTime!!.setText("停车$minutes 分钟 | ${arrayTime[0]}停车")
    }

    /**
     * Draws a 25000-metre (25 km) circle with a red stroke at alpha 100 of 255 around a geocoded
     * start or end point.
     */
    private fun setCircle(latLng: LatLng) {
        aMap!!.addCircle(
            CircleOptions().center(latLng)
                .setStrokeDottedLineType(0)
                .radius(25000.0)
                .strokeColor(Color.argb(100, 255, 1, 1))
                .strokeWidth(10f)
        )

    }

    //轨迹开始按钮
    fun startMove() {
        // mPolyline is non-null only when pointsList had at least two points, so the indexing
        // below never runs on a short list.
        if (mPolyline == null) {
            Toast.makeText(this, "路线错误", Toast.LENGTH_SHORT).show()
            return
        }
        val carLatlng = pointsList[0]
        val builder = LatLngBounds.Builder()
        builder.include(pointsList[0])
        builder.include(pointsList[pointsList.size - 1])

        // 移动地图
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))

        //已开始轨迹回放
        if (isStart) {
            // After the first tap, each tap only toggles between pausing and resuming the same
            // overlay.
            if (isMove) {
                //如果正在移动则暂停
                isMove = false
                smoothMarker!!.stopMove()
                ivPlay.setImageDrawable(resources.getDrawable(R.drawable.icon_play))
            } else {
                //如果暂停了则开始移动
                isMove = true
                smoothMarker!!.startSmoothMove()
                ivPlay.setImageDrawable(resources.getDrawable(R.drawable.icon_stop2))
            }
            return
        }

        //第一次点击开始后状态改变
        ivPlay.setImageDrawable(resources.getDrawable(R.drawable.icon_stop2))
        isStart = true
        isMove = true

        // The car marker and overlay are built only once; after a playback ends, the overlay is
        // made visible again and given fresh points.
        if (smoothMarker == null) {
            //轨迹回放图标
            marker = aMap!!.addMarker(
                MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car))
                    .anchor(0.5f, 0.5f)
            )
            smoothMarker = MovingPointOverlay(aMap, marker)
            // 剩余距离小于1时回放结束，隐藏车辆并复位状态
            smoothMarker!!.setMoveListener {
                try {
                    // The work is posted to the UI thread because it changes views.
                    runOnUiThread {
                        if (it < 1) {
                            smoothMarker!!.setVisible(false)
                            ivPlay.setImageDrawable(resources.getDrawable(R.drawable.icon_play))
                            isStart = false
                            isMove = false
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } else {
            smoothMarker!!.setVisible(true)
        }

        // 判断线段相对位置
        val pair = SpatialRelationUtil.calShortestDistancePoint(pointsList, carLatlng)
        // The entry at that index is replaced by the car position, so the moving path begins
        // exactly at the car.
        pointsList.set(pair.first, carLatlng)

        // 补下车辆已经走过的区域
        val subList: List<LatLng> = pointsList.subList(pair.first, pointsList.size)
        smoothMarker!!.setPoints(subList)

        //这个时间是移动车的速率 大概是按照下面这个时间速率减缓移动
        smoothMarker!!.setTotalDuration(80)
        smoothMarker!!.startSmoothMove()
    }

    //从轨迹信息里读取路线坐标，并转成LatLng储存
    private fun readLatLngs() {
        var index = 0
        // Appends without clearing, so each call adds the full list again; setMapData calls it
        // once.
        while (index < TrackUtils.trackMapInfo!!.allListData.size) {
            val lat: Double = TrackUtils.trackMapInfo!!.allListData[index].lat
            val lng: Double = TrackUtils.trackMapInfo!!.allListData[index].lon
            pointsList.add(LatLng(lat, lng))
            index++
        }
    }


    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // On a non-success code only the log is written, and tvStopInfo keeps its current text.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.regeocodeAddress != null
                && result.regeocodeAddress.formatAddress != null
            ) {
                stopAddress = result.regeocodeAddress.formatAddress
                tvStopInfo.setText("停靠点: $stopAddress")
            } else {
                // On no data, tvStopInfo says so instead of keeping the previous stop's address.
                stopAddress = "暂时没搜到相关数据"
                tvStopInfo.setText("停靠点: $stopAddress")
            }
        } else {
            Logger.e("map", "你地理编码错误$rCode")
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        // A failing code or an empty address list returns without placing a marker. If that
        // happens for the start address, the end address is never queried, because only the start
        // branch requests it.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // 解析result获取坐标信息
            if (result != null && result.geocodeAddressList != null
                && result.geocodeAddressList.size > 0
            ) {
                val address = result.geocodeAddressList[0]
                if (address != null) {
                    // The first reply is taken as the start because the end query is only sent
                    // from inside this branch.
                    if (isStartAddress) {
                        isStartAddress = false
                        val latLng = LatLng(
                            address.latLonPoint.latitude,
                            address.latLonPoint.longitude
                        )
                        markerStart = aMap!!.addMarker(
                            MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map1))
                                .position(latLng)
                                .draggable(true)
                        )
                        // A second marker with icon_map5 is placed on the same point; it has no
                        // MarkerInfo, so clicks on it do nothing.
                        aMap!!.addMarker(
                            MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map5))
                                .position(latLng)
                                .draggable(true)
                        )
                        setCircle(latLng)
                        setAddressGeoCode(
                            TrackUtils.trackMapInfo!!.endAddress
                                .toString() + TrackUtils.trackMapInfo!!.endAddressDetail,
                            TrackUtils.trackMapInfo!!.endCountyCode
                        )
                        // Zoom 7, tilt 30 and bearing 0 around the start; changeCamera applies
                        // this only when the route had fewer than two points.
                        val cameraPosition = CameraPosition(latLng, 7.0f, 30f, 0f)
                        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)

                        changeCamera(
                            cameraUpdate
                        )
                    } else {
                        // The end reply marks the point with icon_map2 plus icon_map5 and a
                        // circle; no further query is sent.
                        val latLng = LatLng(
                            address.latLonPoint.latitude,
                            address.latLonPoint.longitude
                        )
                        markerEnd = aMap!!.addMarker(
                            MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map2))
                                .position(
                                    LatLng(
                                        address.latLonPoint.latitude,
                                        address.latLonPoint.longitude
                                    )
                                )
                                .draggable(true)
                        )
                        aMap!!.addMarker(
                            MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map5))
                                .position(latLng)
                                .draggable(true)
                        )
                        setCircle(latLng)
                    }
                }
            }
        }
    }

    /**
     * 改变地图可视区域
     * @param update
     */
    private fun changeCamera(update: CameraUpdate) {
        //轨迹点少于两个时直接移动到该位置
        if (pointsList.size < 2) {
            // With two or more points the camera was already framed on the route by
            // addPolylineInPlayGround, so no move is made here.
            aMap!!.moveCamera(update)
        }
    }
}

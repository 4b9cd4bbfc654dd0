package com.zalravo.driver.utils

// 标点携带的信息：停车点的 time 为 "开始时间,结束时间"，status 为 "停车点"
class MarkerInfo(val time: String, val status: String)

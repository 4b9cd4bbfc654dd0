/*
 * Adjusts an activity's status bar: one call lays content under a transparent bar, and the other
 * switches to dark icons for light screens.
 */
package com.jwy.logistic.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    // 状态栏透明，内容延伸到状态栏下
    fun transparencyBar(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    // 浅色界面用深色状态栏图标
    fun StatusBarLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        // This ORs into the current bits and keeps the layout flags, but transparencyBar assigns
        // them outright, so call transparencyBar first or it clears this flag.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

/*
 * Base Activity that sets up SessionManager with this Activity and switches the window to
 * edge-to-edge with a transparent, light-styled navigation bar. It does no login check or
 * redirect.
 */
package com.selnera.voucherapp

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 所有 Activity 基类：
 * 1. 初始化 SessionManager（不做鉴权跳转）
 * 2. 开启 edge-to-edge，内容铺到状态栏/导航栏
 * 3. 透明导航栏，浅色导航栏样式
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 只初始化 SessionManager，不做鉴权跳转
        SessionManager.init(this)
        // With the decor no longer fitting system windows, content draws under the status and
        // navigation bars, so subclass layouts must apply the insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = true
    }
}

/*
 * Extension functions that keep a view clear of the status and navigation bars in edge-to-edge
 * layouts. Each one records the view's padding or margin when it is called. It then installs an
 * insets listener that recomputes from that fixed baseline on every pass. Each call replaces any
 * insets listener already on the view, so only the last one applied stays active.
 */
package com.selnera.voucherapp

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** 沉浸式：paddingTop 取状态栏高度与原 paddingTop 的较大值 */
fun View.applyStatusBarTopInset() {
    // The baseline is captured once, outside the listener, so a drop in the bar height restores
    // it. For example, original 8 and bar 24 give 24; a later bar of 0 gives 8 again.
    val originalPaddingTop = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val statusBarHeight =
            insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        v.updatePadding(top = kotlin.math.max(statusBarHeight, originalPaddingTop))
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
}

/** 沉浸式：paddingBottom 取导航栏高度与原 paddingBottom 的较大值，避免被系统导航栏遮挡 */
fun View.applyNavigationBarBottomInset() {
    val originalPaddingBottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val navBarHeight =
            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        v.updatePadding(bottom = kotlin.math.max(navBarHeight, originalPaddingBottom))
        insets
    }
}

/**
 * 沉浸式（margin 版）：bottomMargin 取导航栏高度与原 bottomMargin 的较大值，
 * 避免被系统导航栏遮挡；非 MarginLayoutParams 时不处理。
 */
fun View.applyNavigationBarBottomMargin() {
    // Installs no listener when the view has no margin params, for example when layoutParams is
    // null.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val originalBottomMargin = lp.bottomMargin
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val navBarHeight =
            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val params = v.layoutParams as? ViewGroup.MarginLayoutParams ?: return@setOnApplyWindowInsetsListener insets
        params.bottomMargin = kotlin.math.max(navBarHeight, originalBottomMargin)
        // Reassigning layoutParams requests a new layout, so the margin change takes effect.
        v.layoutParams = params
        insets
    }
}

/** 沉浸式：顶部/底部 padding 分别取状态栏、导航栏高度与原 padding 的较大值 */
fun View.applySystemBarInsets() {
    val originalPaddingTop = paddingTop
    val originalPaddingBottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        // Only the bottom navigation-bar inset is used; side insets are ignored.
        val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        v.updatePadding(
            top = kotlin.math.max(statusBarInsets.top, originalPaddingTop),
            bottom = kotlin.math.max(navBarHeight, originalPaddingBottom)
        )
        insets
    }
}

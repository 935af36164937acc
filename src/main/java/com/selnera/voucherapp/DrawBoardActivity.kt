/*
 * Shows the lottery draw board web page full screen in a WebView, for viewing only. onCreate lays
 * the content edge to edge and pads the root by the system bar insets. It then sets up the WebView
 * without cache, zoom or long-press, and hides the progress view when the page finishes or fails.
 * Finally it loads the board URL for the logged-in user's store. The WebView is destroyed in
 * onDestroy.
 */
package com.selnera.voucherapp

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.selnera.voucherapp.databinding.ActivityDrawBoardBinding
import java.net.URLEncoder

class DrawBoardActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDrawBoardBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDrawBoardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 沉浸式：适配系统状态栏，避免标题栏被遮挡
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Horizontal padding is kept, while the top and bottom take the status bar and
            // navigation bar sizes so the title and content stay clear of the bars.
            v.setPadding(v.paddingLeft, top, v.paddingRight, bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // 抽奖展示板：用 WebView 加载大屏页面
        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            // Together with overview mode, this fits the page width to the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_NO_CACHE // 不使用缓存，每次从网络加载
        }
        // 只看屏幕、不要交互：无长按菜单、隐藏滚动条
        binding.webView.isLongClickable = false
        // Returning true consumes the long press, so no context menu appears.
        binding.webView.setOnLongClickListener { true }
        binding.webView.isVerticalScrollBarEnabled = false
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.progress.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?, failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                binding.progress.visibility = View.GONE
                // On a load error, a javascript: URL replaces the page body with a message asking
                // the user to tap refresh.
                view?.loadUrl(
                    "javascript:document.body.innerHTML='<div style=\"padding:24px;font-family:sans-serif;" +
                        "color:#9fb3c8;text-align:center\">公示页加载失败，请检查网络后点右上角「刷新」重试。</div>'"
                )
            }
        }

        binding.btnBack.setOnClickListener { finish() }
        binding.btnRefresh.setOnClickListener {
            // reload requests the current URL again, and with LOAD_NO_CACHE it goes to the
            // network.
            binding.webView.reload()
        }

        // 按当前登录员工的门店：带上 ?store=门店ID；总部/无门店时不带。
        val storeId = SessionManager.getUser()?.storeId
        // A null or blank store ID, or the HEADQUARTERS value, gives the URL without a store
        // parameter. Otherwise the ID is URL-encoded as UTF-8, so for example "A 1" becomes
        // store=A+1.
        val url = if (!storeId.isNullOrBlank() && storeId != "HEADQUARTERS")
            "https://draw-board.example/voucher/draw-board.html?store=${URLEncoder.encode(storeId, "UTF-8")}"
        else
            "https://draw-board.example/voucher/draw-board.html"
        binding.webView.loadUrl(url)
    }

    override fun onDestroy() {
        // The WebView is destroyed before super to release its resources with the activity.
        binding.webView.destroy()
        super.onDestroy()
    }
}

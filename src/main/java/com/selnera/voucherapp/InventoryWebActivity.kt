/*
 * Shows a web page inside a WebView, with a progress bar, a back button and a refresh button from
 * the layout binding. onCreate sets everything up before the single initial load. Window insets
 * become root padding, cookies are turned on, and the settings enable scripts and DOM storage. A
 * WebViewClient keeps http/https navigation in the WebView and sends other schemes to the system,
 * and a WebChromeClient drives the progress bar. Back navigation, from the button or the system
 * back key, walks the WebView history first and only leaves the page when the history is empty.
 */
package com.selnera.voucherapp

import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.selnera.voucherapp.databinding.ActivityInventoryWebBinding

class InventoryWebActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate; every client and listener below reads it at call time.
     */
    private lateinit var binding: ActivityInventoryWebBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInventoryWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化 Session
        SessionManager.init(this)

        // 沉浸式模式：让内容延伸到状态栏下方
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // With decor fitting turned off, content draws under the status bar, so this color and the
        // padding below keep the page readable.
        window.statusBarColor = ContextCompat.getColor(this, R.color.primary_dark)

        // 给根布局设置 padding，使内容不被状态栏遮挡
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Top padding equals the status bar height and bottom equals the navigation bar
            // height, so 24 and 48 give padding 24/48 with left and right unchanged; the insets
            // are returned unconsumed.
            v.setPadding(v.paddingLeft, statusBarHeight, v.paddingRight, navBarHeight)
            insets
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // 开启第三方 Cookie
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)

        // ===== WebView 配置 =====
        binding.webView.settings.apply {
            // Scripts are also needed for the javascript: URLs that the error handlers below load
            // into the page.
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            // Wide viewport with overview mode fits the page to screen width; pinch zoom works
            // without on-screen zoom buttons.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // 允许加载 HTTP 图片等被动混合内容，脚本等主动内容需走 HTTPS
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // WebView 客户端：http/https 链接在 App 内打开
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                // Lowercasing lets "HTTPS" match; a missing scheme stays null and goes to the
                // system intent path.
                val scheme = url.scheme?.lowercase()

                // http/https 在 App 内加载
                if (scheme == "http" || scheme == "https") {
                    return false // 返回 false = 由 WebView 自己加载
                }

                // 唤起第三方 App 的链接交给系统处理
                return try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, url))
                    true
                } catch (e: Exception) {
                    true
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the bar when a load ends, even if the chrome client never reported 100.
                binding.progress.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                binding.progress.visibility = View.GONE
                // 加载错误时显示提示
                binding.webView.loadUrl("javascript:document.body.innerHTML='<div style=\"padding:24px;font-family:sans-serif;color:#666\">页面加载失败，请检查网络或稍后重试。<br>地址：' + location.origin + '</div>'")
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // SSL 证书错误时取消加载，防止中间人攻击
                handler?.cancel()
                binding.progress.visibility = View.GONE
                binding.webView.loadUrl("javascript:document.body.innerHTML='<div style=\"padding:24px;font-family:sans-serif;color:#666\">安全连接失败（证书错误），已停止加载以保护您的账号安全。<br>地址：' + location.origin + '</div>'")
            }
        }

        // WebChromeClient：进度条
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Any value below 100 shows the bar, so 35 shows it and 100 hides it.
                if (newProgress < 100) {
                    binding.progress.visibility = View.VISIBLE
                } else {
                    binding.progress.visibility = View.GONE
                }
            }
        }

        // 按钮
        binding.btnBack.setOnClickListener {
            // Same rule as onBackPressed, except that with no history it calls finish directly.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        }

        binding.btnRefresh.setOnClickListener {
            binding.webView.reload()
        }

        // 加载页面
        binding.webView.loadUrl("https://app.example/voucher/erp")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Mirrors btnBack but hands an empty history to the default back handling.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}

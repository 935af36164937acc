/*
 * Runs camera barcode scanning and manual barcode entry for its subclasses. A subclass supplies
 * the three views and calls startScanning once they exist. That call wires the buttons and starts
 * the camera, either directly or after the permission prompt. Each analyzer result is posted to
 * the UI thread, passes the scanPaused gate in onCodeScanned and is handed to onBarcode.
 * loadWarehouses fills a spinner and the warehouses list in the same order, so a spinner position
 * indexes that list.
 */
package com.selnera.voucherapp

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 扫条码的页面（称重销售、商品信息）共用的部分：相机 + ZXingAnalyzer 或手输条码，以及仓库下拉框。
 * 扫到一个码就暂停识别，直到点「重新扫码」。子类给出预览、状态与条码框，在 onBarcode 里查找。
 */
abstract class BarcodeScanActivity : BaseActivity() {

    protected abstract val previewView: PreviewView
    protected abstract val tvScanState: TextView
    protected abstract val etBarcode: EditText

    /** 扫到或手输的条码（已去空白、非空）。 */
    protected abstract fun onBarcode(code: String)

    /**
     * Created in startScanning before any button listener or camera use case exists, so resumeScan
     * and onCodeScanned rely on it being set there.
     */
    private lateinit var analyzer: ZXingAnalyzer
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set by the first code of a scan; the analyzer reports once per frame, so codes already
     * queued for the UI thread are dropped until 重新扫码 clears it.
     */
    private var scanPaused = false

    /**
     * Registered as a field initialiser, before the activity starts, as the Activity Result API
     * requires. A denial still leaves manual entry usable, because the manual button is wired
     * whatever the permission.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) startCamera() else toast("需要相机权限才能扫码，可手动输入条码")
    }

    /** 视图就绪后在 onCreate 里调用：接上「重新扫码」「手动输入」两个按钮并启动相机。 */
    protected fun startScanning(btnRescan: View, btnManual: View) {
        // 相机回调线程 → UI 线程
        analyzer = ZXingAnalyzer({ code -> runOnUiThread { onCodeScanned(code) } })
        // One thread, so frames reach the analyzer one at a time and off the UI thread.
        cameraExecutor = Executors.newSingleThreadExecutor()
        btnRescan.setOnClickListener { resumeScan() }
        btnManual.setOnClickListener { onManualInput() }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so the view updates inside it happen on the UI
        // thread.
        providerFuture.addListener({
            val provider = providerFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }
            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so it works on
            // the newest frame rather than a backlog.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also { it.setAnalyzer(cameraExecutor, analyzer) }

            try {
                // Clears use cases already bound to this provider before binding preview and
                // analysis to this activity's lifecycle. If binding throws, only a toast appears
                // and the state text is left unchanged.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                tvScanState.text = "扫描中…"
            } catch (e: Exception) {
                toast("相机启动失败：${e.message}")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun onCodeScanned(raw: String) {
        val code = raw.trim()
        if (scanPaused || code.isEmpty()) return
        // The flag is set before onBarcode runs, so a second code already posted to the UI thread
        // returns at the check above. For example, " ABC123 " trims to "ABC123", is written into
        // the box and is sent once.
        scanPaused = true
        analyzer.pause()
        etBarcode.setText(code)
        tvScanState.text = "已扫到：$code"
        onBarcode(code)
    }

    /**
     * Not gated by scanPaused, so a typed code can be looked up while scanning is paused or when
     * the camera was never granted.
     */
    private fun onManualInput() {
        val code = etBarcode.text.toString().trim()
        if (code.isEmpty()) { toast("请输入条码"); return }
        onBarcode(code)
    }

    private fun resumeScan() {
        scanPaused = false
        analyzer.resume()
        tvScanState.text = "扫描中…"
    }

    /** 仓库列表，顺序与 loadWarehouses 填的下拉框一致。 */
    protected var warehouses: List<WarehouseRow> = emptyList()

    /**
     * A failed or non-200 reply leaves warehouses and the spinner as they were. Labels fall back
     * from name to warehouseId to "—", and map keeps the order, so spinner position i is
     * warehouses[i].
     */
    protected fun loadWarehouses(spinner: Spinner) {
        ApiClient.get().listWarehouses().enqueue(object : Callback<ApiResponse<List<WarehouseRow>>> {
            override fun onResponse(call: Call<ApiResponse<List<WarehouseRow>>>, response: Response<ApiResponse<List<WarehouseRow>>>) {
                if (isFinishing || isDestroyed) return
                val body = response.body()
                if (!response.isSuccessful || body == null || body.code != 200) {
                    toast(body?.message ?: "仓库加载失败（${response.code()}）")
                    return
                }
                warehouses = body.data.orEmpty()
                spinner.adapter = ArrayAdapter(
                    this@BarcodeScanActivity, android.R.layout.simple_spinner_item,
                    warehouses.map { it.name ?: it.warehouseId ?: "—" },
                ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            }

            override fun onFailure(call: Call<ApiResponse<List<WarehouseRow>>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                toast("仓库加载失败：${t.message}")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // cameraExecutor is set only in startScanning, which may never have run, hence the
        // isInitialized check.
        if (this::cameraExecutor.isInitialized) cameraExecutor.shutdown()
    }
}

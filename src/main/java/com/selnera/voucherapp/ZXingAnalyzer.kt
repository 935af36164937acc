package com.selnera.voucherapp

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * 相机帧识码：取帧的 Y（亮度）平面交给 ZXing 解码（二维码 + 常见一维码），
 * 识别到即把文本交给回调；pause() 期间不回调。每帧分析完都会 close。
 *
 * Runs on the analysis executor, so the callback does too; callers move to the UI thread
 * themselves. Frames keep coming while a code stays in view, so the callback fires once per frame
 * until the caller pauses the analyzer.
 */
class ZXingAnalyzer(private val onCode: (String) -> Unit) : ImageAnalysis.Analyzer {

    // Set from the UI thread, read on the analysis thread.
    @Volatile
    private var paused = false

    // decodeWithState keeps these hints; decode() would drop them. One reader per analyzer, used by
    // one executor thread at a time.
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(
            BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39
        )))
    }

    fun pause() { paused = true }

    fun resume() { paused = false }

    override fun analyze(image: ImageProxy) {
        try {
            if (paused) return
            val plane = image.planes[0]
            val buffer = plane.buffer
            buffer.rewind()
            val y = ByteArray(buffer.remaining()).also { buffer.get(it) }
            val w = image.width
            val h = image.height
            val stride = plane.rowStride
            val rotation = image.imageInfo.rotationDegrees
            val source = if (rotation == 90 || rotation == 270) {
                // Turned upright, so a 1D barcode held level on a portrait screen lies along rows.
                val up = ByteArray(w * h)
                for (row in 0 until h) for (col in 0 until w) up[col * h + (h - 1 - row)] = y[row * stride + col]
                PlanarYUVLuminanceSource(up, h, w, 0, 0, h, w, false)
            } else {
                PlanarYUVLuminanceSource(y, stride, h, 0, 0, w, h, false)
            }
            val text = try {
                reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: ReaderException) {
                null // 本帧无码
            } finally {
                reader.reset()
            }
            // Checked again: pause() may have come while this frame was being decoded.
            if (!text.isNullOrEmpty() && !paused) onCode(text)
        } finally {
            image.close()
        }
    }
}

/*
 * Custom View that draws a daily bar chart straight onto the Canvas. setData stores the points and
 * the redeemed flag, then invalidates; onDraw reads both each pass. Inside onDraw the order is:
 * margins, y-scale from the largest value, four grid bands with labels, axes, one bar group per
 * point, and first and last x labels. Text uses scaledDensity so it follows the font-size setting,
 * while layout margins use plain density.
 */
package com.selnera.voucherapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * 简单柱状图（零第三方依赖）：每个日期一根发券量柱（蓝），开启 showRedeemed 时再加一根核销量柱（绿）。
 */
class BarChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Replaced as a whole by setData and read only in onDraw.
     */
    private var points: List<TrendPoint> = emptyList()
    private var showRedeemed = true

    private val issuedColor = ContextCompat.getColor(context, R.color.brand_blue)
    private val redeemedColor = ContextCompat.getColor(context, R.color.success_green)
    private val axisColor = Color.parseColor("#E5E7EB")
    private val gridColor = Color.parseColor("#EEF1F5")
    private val textColor = ContextCompat.getColor(context, R.color.text_secondary)

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1f; color = gridColor
    }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1.5f; color = axisColor
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor; textAlign = Paint.Align.CENTER
    }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor; textAlign = Paint.Align.CENTER
    }

    init {
        val density = resources.displayMetrics.scaledDensity
        textPaint.textSize = 11 * density
        emptyPaint.textSize = 15 * density
    }

    /**
     * A null list is stored as empty, and onDraw then shows the no-data text.
     */
    fun setData(points: List<TrendPoint>?, showRedeemed: Boolean = true) {
        this.points = points.orEmpty()
        this.showRedeemed = showRedeemed
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width
        val h = height
        // Skips drawing before layout has given the view a size.
        if (w <= 0 || h <= 0) return

        if (points.isEmpty()) {
            canvas.drawText("暂无数据", w / 2f, h / 2f, emptyPaint)
            return
        }

        val dp = resources.displayMetrics.density
        val chartLeft = paddingLeft + 40f * dp   // 给纵坐标刻度留位置
        val chartRight = w - paddingRight - 8f * dp
        val chartTop = paddingTop + 10f * dp
        val chartBottom = h - paddingBottom - 22f * dp
        // Falls back to 1px when padding leaves no room, so the scale math never divides by zero
        // or goes negative.
        val chartW = if (chartRight > chartLeft) chartRight - chartLeft else 1f
        val chartH = if (chartBottom > chartTop) chartBottom - chartTop else 1f

        // Redeemed values count toward the scale only when they are drawn. An all-zero series is
        // forced to a max of 1, so bars get zero height instead of dividing by zero.
        val maxIssued = points.maxOfOrNull { it.issued } ?: 0
        val maxRedeemed = if (showRedeemed) points.maxOfOrNull { it.redeemed } ?: 0 else 0
        val maxVal = maxOf(maxIssued, maxOf(maxRedeemed, 0))
            .let { if (it <= 0) 1 else it }
        val maxValF = maxVal.toFloat().coerceAtLeast(1f)

        // Y 轴刻度：5 条水平网格（0..max），标注数值
        val gridCount = 4
        for (i in 0..gridCount) {
            val y = chartTop + chartH * i / gridCount
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint)
            // Integer division rounds each label down. For maxVal=10 the labels from top to bottom
            // are 10, 8, 5, 3, 0.
            val labelVal = (maxVal - maxVal * i / gridCount)
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(formatValue(labelVal), chartLeft - 6f * dp, y + textPaint.textSize / 3f, textPaint)
        }
        // Y 轴主线
        canvas.drawLine(chartLeft, chartTop, chartLeft, chartBottom, axisPaint)
        // X 轴主线
        canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, axisPaint)

        val n = points.size
        // Each point gets an equal slice of the width. With both bars, each bar is 0.34 of the
        // slice and sits 0.22 off centre. The issued bar spans cx-0.39 to cx-0.05 and the redeemed
        // bar cx+0.05 to cx+0.39, leaving a 0.1 gap between them. A single bar is 0.6 wide and
        // centred.
        val groupW = chartW / n
        val barW = groupW * (if (showRedeemed) 0.34f else 0.6f)
        val gap = if (showRedeemed) groupW * 0.22f else 0f

        for (i in 0 until n) {
            val cx = chartLeft + groupW * (i + 0.5f)
            // Bar height is the value's share of the largest value, for example 50 of 200 gives a
            // quarter of chartH.
            val issuedH = chartH * (points[i].issued / maxValF)
            barPaint.color = issuedColor
            val l1 = if (showRedeemed) cx - gap - barW / 2f else cx - barW / 2f
            canvas.drawRect(l1, chartBottom - issuedH, l1 + barW, chartBottom, barPaint)

            if (showRedeemed) {
                val rh = chartH * (points[i].redeemed / maxValF)
                barPaint.color = redeemedColor
                val l2 = cx + gap - barW / 2f
                canvas.drawRect(l2, chartBottom - rh, l2 + barW, chartBottom, barPaint)
            }
        }

        // X 刻度：首、尾标签，避免重合
        textPaint.textAlign = Paint.Align.CENTER
        val labelY = h - paddingBottom - 4f * dp
        if (n > 0) {
            // Only the last five characters of each date string are shown. They are centred on the
            // chart edges, so a single point gets just one label.
            val firstDate = points[0].date.takeLast(5)
            canvas.drawText(firstDate, chartLeft, labelY, textPaint)
        }
        if (n > 1) {
            val lastDate = points[n - 1].date.takeLast(5)
            canvas.drawText(lastDate, chartRight, labelY, textPaint)
        }
    }

    /**
     * Values of 10000 or more are shown in units of 万 with one decimal, so 25000 becomes "2.5万".
     */
    private fun formatValue(v: Int): String = when {
        v >= 10000 -> String.format("%.1f万", v / 10000f)
        else -> v.toString()
    }
}

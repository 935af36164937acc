/*
 * Draws a trend chart of TrendPoint entries straight onto the Canvas. setData stores the list and
 * the redeemed flag, then invalidates the view so onDraw runs. onDraw works out the plot area from
 * the view padding plus fixed margins for labels, and finds a value range. It draws the grid with
 * value labels, the axes and the date labels, then passes each series to drawSeries with the
 * shared xOf and yOf mapping lambdas. The paints are shared and changed while drawing, so
 * alignment and colour are set right before each use.
 */
package com.selnera.voucherapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * 纯 Android 自绘折线图（无第三方库）。
 *
 * 一系列点按时间顺序连线：[issued] 出券（品牌蓝），可选 [redeemed] 核销（绿）。
 * 调用 [setData] 即可刷新。
 */
class LineChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * setData replaces the whole list; an empty list makes onDraw show the no-data text instead of
     * a chart.
     */
    private var points: List<TrendPoint> = emptyList()
    private var showRedeemed = true

    private val issuedColor: Int = ContextCompat.getColor(context, R.color.brand_blue)
    private val redeemedColor: Int = ContextCompat.getColor(context, R.color.success_green)
    private val axisColor = Color.parseColor("#E5E7EB")
    private val gridColor = Color.parseColor("#EEF1F5")
    private val textColor = ContextCompat.getColor(context, R.color.text_secondary)

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 3f; style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND; strokeCap = Paint.Cap.ROUND
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 1f; color = gridColor }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 1.5f; color = axisColor }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor; textAlign = Paint.Align.CENTER
    }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = textColor; textAlign = Paint.Align.CENTER }

    init {
        // scaledDensity follows the user's font scale, so 11 at a factor of 2.0 gives 22px text.
        val d = resources.displayMetrics.scaledDensity
        textPaint.textSize = 11 * d
        emptyPaint.textSize = 15 * d
    }

    /**
     * 设置数据并刷新。[showRedeemed] 控制是否叠加核销线。
     */
    fun setData(points: List<TrendPoint>?, showRedeemed: Boolean = true) {
        // Null is treated as an empty list, so the placeholder text is shown rather than failing.
        this.points = points ?: emptyList()
        this.showRedeemed = showRedeemed
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val vw = width; val vh = height
        // Width and height are 0 before layout, and there is nothing to draw then.
        if (vw <= 0 || vh <= 0) return

        if (points.isEmpty()) {
            canvas.drawText("暂无数据", vw / 2f, vh / 2f, emptyPaint)
            return
        }

        val d = resources.displayMetrics.density
        // 预留坐标轴标签：左侧纵向数值、底部日期
        val leftPad = 40f * d
        val bottomPad = 22f * d
        val topPad = 10f * d
        val rightPad = 8f * d

        val plotLeft = paddingLeft + leftPad
        val plotRight = vw - paddingRight - rightPad
        val plotTop = paddingTop + topPad
        val plotBottom = vh - paddingBottom - bottomPad
        // Falling back to 1 keeps the plot size positive when the padding is larger than the view.
        val plotW = (plotRight - plotLeft).let { if (it > 0) it else 1f }
        val plotH = (plotBottom - plotTop).let { if (it > 0) it else 1f }

        // 取数：出券/核销，计算纵向范围（始终包含 0）
        val issuedVals = points.map { it.issued }
        val redeemedVals = if (showRedeemed) points.map { it.redeemed } else emptyList()
        // Adding 0 puts zero in the range, so values 5..12 give an axis from 0 to 12.
        val allVals = (issuedVals + redeemedVals + listOf(0))
        val maxV = allVals.maxOrNull() ?: 0
        val minV = allVals.minOrNull() ?: 0
        // Because 0 is always in the list, this branch only runs when every value is 0; the range
        // becomes 0..1 and the line lies on the bottom axis.
        val (vMin, vMax) = if (maxV <= minV) Pair(minV, minV + 1) else Pair(minV, maxV)
        val span = (vMax - vMin).toFloat().coerceAtLeast(1f)
        // Maps vMin to plotBottom and vMax to plotTop; with a range of 0..12, the value 6 lands
        // halfway up.
        val yOf = { v: Int -> plotBottom - plotH * ((v - vMin) / span) }

        // 网格线 + 纵向刻度（值：min..max 均分 4 段，顶部最大、底部最小）
        val yTicks = 4
        for (i in 0..yTicks) {
            // i = 0 is the top line, labelled vMax, and i = 4 is the bottom line, labelled vMin.
            val y = plotTop + plotH * i / yTicks
            canvas.drawLine(plotLeft, y, plotRight, y, gridPaint)
            // Tick values are floats, so a range of 0..10 gives the labels 10, 7.5, 5, 2.5 and 0.
            val tickVal = vMax - (vMax - vMin) * i / yTicks.toFloat()
            // textPaint is shared with the date labels, so its alignment is switched to RIGHT here
            // and back to CENTER before the dates.
            textPaint.textAlign = Paint.Align.RIGHT
            // drawText places the baseline at y, so adding a third of the text size roughly
            // centres the label on the grid line.
            canvas.drawText(formatValue(tickVal), plotLeft - 6f * d, y + textPaint.textSize / 3f, textPaint)
        }
        // 外框轴线
        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, axisPaint)
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, axisPaint)

        val n = points.size
        // A single point sits in the middle; otherwise the points are spread evenly from plotLeft
        // to plotRight, so 5 points fall at 0, 25, 50, 75 and 100% of the width.
        val xOf = { i: Int -> if (n <= 1) (plotLeft + plotRight) / 2f else plotLeft + plotW * i / (n - 1) }

        // 横坐标：日期取后 5 位，只画首、尾，点数多于 8 时再画中间一个，避免拥挤
        textPaint.textAlign = Paint.Align.CENTER
        // takeLast(5) keeps only the last five characters of the date string.
        val firstDate = points[0].date.takeLast(5)
        // The baseline sits 4dp above the bottom padding, inside the bottomPad band kept for
        // dates.
        canvas.drawText(firstDate, plotLeft, vh - paddingBottom - 4f * d, textPaint)
        if (n > 1) {
            canvas.drawText(points[n - 1].date.takeLast(5), plotRight, vh - paddingBottom - 4f * d, textPaint)
            if (n > 8) {
                // Uses index n / 2, so 10 points label the point at index 5.
                val midDate = points[n / 2].date.takeLast(5)
                canvas.drawText(midDate, (plotLeft + plotRight) / 2f, vh - paddingBottom - 4f * d, textPaint)
            }
        }

        // 出券线
        drawSeries(canvas, issuedVals, xOf, yOf, issuedColor)
        // 核销线（叠加）
        if (showRedeemed) {
            drawSeries(canvas, redeemedVals, xOf, yOf, redeemedColor)
        }
    }

    /**
     * 画折线 + 点。n==1 仅画点；n>=2 连折线 + 各点小圆点。
     */
    private fun drawSeries(canvas: Canvas, vals: List<Int>, xOf: (Int) -> Float, yOf: (Int) -> Float, color: Int) {
        // redeemedVals is empty when showRedeemed is false, so this guard also covers that case.
        if (vals.isEmpty()) return
        // The colours are set on every call because both series use the same two paints.
        linePaint.color = color
        dotPaint.color = color
        val n = vals.size
        if (n == 1) {
            // The radius is in raw pixels and is not scaled by density.
            canvas.drawCircle(xOf(0), yOf(vals[0]), 4f, dotPaint)
            return
        }
        // A single Path lets linePaint's round join smooth the corners between segments.
        val path = Path()
        for (i in 0 until n) {
            val x = xOf(i)
            val y = yOf(vals[i])
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, linePaint)
        // The dots are drawn after the path so they sit on top of the line.
        for (i in 0 until n) {
            canvas.drawCircle(xOf(i), yOf(vals[i]), 3.5f, dotPaint)
        }
    }

    /** 不小于 10000 时显示为 "x.x万"，否则最多保留两位小数 */
    private fun formatValue(v: Float): String {
        // 12345 shows as "1.2万"; values below 10000 show up to two decimals, so 3.75 and 2.5 stay
        // as they are and 4.0 shows as "4".
        return if (v >= 10000) String.format("%.1f万", v / 10000f) else String.format("%.2f", v).trimEnd('0').trimEnd('.')
    }
}

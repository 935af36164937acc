/*
 * Robolectric tests of MainActivity's data tab for staff1. redeem enters a code by hand on
 * ScanActivity, confirms the sheet, and waits for the server to mark the voucher redeemed. rows
 * lays out a RecyclerView at a fixed width and reads each row's TextViews by id. Drawn is a Canvas
 * that records drawn texts and rectangle heights, so the charts can be checked without pixels. The
 * tests cover the log, the KPI cards, the store ranking, the bar and line charts, and the 7-, 30-
 * and 90-day periods, including their empty states.
 */
package com.selnera.voucherapp

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DataTabTest : TestEnv() {

    /** Redeems a code by hand on the scan screen, confirming its sheet. */
    private fun redeem(code: String) {
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        scan.findViewById<EditText>(R.id.etManual).setText(code)
        scan.findViewById<View>(R.id.btnManual).performClick()
        var confirm: View? = null
        // Searches the whole window for a shown confirm button. The assignment inside the lambda
        // keeps the match for the click that follows.
        waitFor("confirm sheet") { confirm = find(scan.window.decorView) { it is Button && it.text == "确认核销" && it.isShown }; confirm != null }
        confirm!!.performClick()
        // Waits on the server's voucher status rather than on the UI, so the next redeem starts
        // only after this one has been stored.
        waitFor("redeemed") { server.db.table("vouchers").any { it.get("voucher_no").asString == code && it.get("status").asString == "redeemed" } }
    }

    /**
     * Pre-order depth-first search that returns the first view matching p, or null.
     */
    private fun find(v: View, p: (View) -> Boolean): View? {
        if (p(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), p)?.let { return it }
        return null
    }

    /** The texts of each row of a list, by the given view ids. */
    private fun rows(rv: RecyclerView, vararg ids: Int): List<List<String>> {
        // The exact width and unspecified height keep rows from being cut off by a fixed viewport
        // before childCount is read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 480, rv.measuredHeight)
        return (0 until rv.childCount).map { i -> ids.map { rv.getChildAt(i).findViewById<TextView>(it).text.toString() } }
    }

    /** What the bar chart draws: its texts and the height of each bar (issued and redeemed alternate). */
    private class Drawn : Canvas() {
        val texts = mutableListOf<String>()
        val bars = mutableListOf<Float>()
        /**
         * Only these two overloads are recorded, so text or rectangles drawn through other Canvas
         * overloads do not appear here.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
        /**
         * A bar with no value is recorded as height 0f.
         */
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { bars += bottom - top }
    }

    private fun drawChart(main: MainActivity) = Drawn().also {
        val chart = main.findViewById<BarChartView>(R.id.barChartView)
        // Gives the chart an explicit 480 by 300 size before drawing into the recording canvas.
        chart.layout(0, 0, 480, 300)
        chart.draw(it)
    }

    private fun openDataTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabData).performClick()
        // The records segment shows either the list or the empty text, so either one being present
        // means it has been built.
        waitFor("records segment") { main.findViewById<View>(R.id.rvLog) != null || main.findViewById<View>(R.id.tvEmpty) != null }
        return main
    }

    @Test
    fun redeemedCodesShowInRecordsAndDashboard() {
        login("staff1", "staff123")
        redeem("DEMO2001")
        redeem("DEMO2002")
        val main = openDataTab()
        val log = rows(main.findViewById(R.id.rvLog), R.id.tvCode, R.id.tvType, R.id.tvSynced, R.id.tvOperator, R.id.tvTime)
        // Both codes appear, newest first.
        assertEquals(listOf("DEMO2002", "DEMO2001"), log.map { it[0] })
        for (r in log) {
            assertEquals(listOf("代金券", "已同步", "操作员：店员小王"), r.subList(1, 4))
            // Expects the timestamp in the form yyyy-MM-dd HH:mm:ss.
            assertTrue(r[4], r[4].matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        }

        main.findViewById<View>(R.id.btnSegData).performClick()
        waitFor("ranking") { main.findViewById<RecyclerView>(R.id.rvRanking)?.adapter?.itemCount == 1 }
        waitFor("kpi") { main.findViewById<RecyclerView>(R.id.rvKpi).adapter?.itemCount == 5 }
        val kpi = rows(main.findViewById(R.id.rvKpi), R.id.tvKpiTitle, R.id.tvKpiValue, R.id.tvKpiSub)
        // The second KPI card counts the two redemptions, with a combined face value of 40.00.
        assertEquals(listOf("核销总数", "2", "面值 ¥40.00"), kpi[1])
        assertEquals(listOf(listOf("1", "一号店", "¥40.00", "核销 2 张")),
            rows(main.findViewById(R.id.rvRanking), R.id.tvRankNo, R.id.tvRankName, R.id.tvRankValue, R.id.tvRankCount))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvRankEmpty).visibility)
        // Seven days of bars; only today's redeemed bar has height, and today's date closes the axis.
        val chart = drawChart(main)
        // Seven days with two bars each gives 14.
        assertEquals(14, chart.bars.size)
        // Both redemptions happened today, so only the final bar, today's redeemed bar, has
        // height.
        assertTrue(chart.bars.dropLast(1).all { it == 0f } && chart.bars.last() > 0f)
        // takeLast(5) of an ISO date keeps its MM-dd part, which is expected as the last axis
        // label.
        assertEquals(LocalDate.now().toString().takeLast(5), chart.texts.last())
    }

    @Test
    fun emptyLogChartToggleAndPeriodSwitch() {
        login("staff1", "staff123")
        val main = openDataTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rvLog).visibility)

        main.findViewById<View>(R.id.btnSegData).performClick()
        waitFor("dashboard") { main.findViewById<TextView>(R.id.tvComparePeriod)?.text == "近 7 天 vs 前 7 天" }
        waitFor("empty ranking") { main.findViewById<View>(R.id.tvRankEmpty).visibility == View.VISIBLE }
        val toggle = main.findViewById<TextView>(R.id.tvChartToggle)
        toggle.performClick()
        assertEquals("切换柱状图", toggle.text)
        assertEquals(View.GONE, main.findViewById<View>(R.id.barChartView).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.lineChartView).visibility)
        // No redemptions: the line chart spans 0..1 and labels its gridlines in quarters.
        val line = Drawn().also { main.findViewById<LineChartView>(R.id.lineChartView).run { layout(0, 0, 480, 300); draw(it) } }
        // With no data the axis spans 0 to 1, and the first five texts are the gridline labels
        // from top to bottom.
        assertEquals(listOf("1", "0.75", "0.5", "0.25", "0"), line.texts.take(5))
        toggle.performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.barChartView).visibility)

        // 30 days asks for 30 daily points, 90 days for weekly ones; the comparison follows.
        val today = LocalDate.now()
        // Thirty daily points give 30 × 2 = 60 bars. Ninety days grouped into weeks round up to
        // 13, giving 13 × 2 = 26 bars.
        for ((chip, days, bars) in listOf(Triple(R.id.chip30, 30, 60), Triple(R.id.chip90, 90, 26))) {
            main.findViewById<View>(chip).performClick()
            waitFor("$days days") { main.findViewById<TextView>(R.id.tvComparePeriod).text == "近 $days 天 vs 前 $days 天" && drawChart(main).bars.size == bars }
            // Index 5 is taken as the first x-axis label, the period's start date. For 30 days
            // that is today minus 29.
            assertEquals(today.minusDays(days - 1L).toString().takeLast(5), drawChart(main).texts[5])
        }
    }
}

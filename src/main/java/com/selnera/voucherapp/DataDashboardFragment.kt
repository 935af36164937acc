/*
 * Loads four independent dashboard sections, each from its own call: KPI cards, trend points, a
 * period comparison and a store ranking. loadAll sets the shared pending counter to 4 and starts
 * all four calls. Every callback first returns if the view is gone, then calls done, which stops
 * the refresh spinner once the counter reaches 0. Chip taps change range or metric and restart
 * only the calls that depend on them, adding to the counter first. The chart toggle only swaps
 * which chart is visible, because both charts hold the same points.
 */
package com.selnera.voucherapp

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnera.voucherapp.databinding.FragmentDataDashboardBinding
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 数据看板：KPI 卡片、趋势图（柱状/折线切换）、周期对比、门店排行；下拉刷新。
 * 周期 7/30/90 天同时决定趋势的 range 与对比的 period；券种只影响趋势。
 */
class DataDashboardFragment : Fragment(), Refreshable {

    private var _binding: FragmentDataDashboardBinding? = null
    /**
     * Throws once _binding is cleared in onDestroyView, which is why every callback tests _binding
     * before touching binding.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * Days, one of 7, 30 or 90 as set by the chips; read by both loadTrend and loadCompare.
     */
    private var range = 7
    /**
     * "coupon" or "lottery", sent only with the trend request.
     */
    private var metric = "coupon"
    private var showBar = true
    /** Requests still out in the current load; the refresh spinner stops when it reaches 0. */
    private var pending = 0

    /**
     * Created with the fragment, not the view, so they survive onDestroyView and are attached to
     * the new RecyclerViews in onViewCreated.
     */
    private val kpiAdapter = KpiAdapter()
    private val rankAdapter = RankAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDataDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two columns, so the five KPI cards fill three rows and the last row holds one card.
        binding.rvKpi.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvKpi.adapter = kpiAdapter
        binding.rvRanking.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRanking.adapter = rankAdapter

        binding.chip7.setOnClickListener { selectRange(7) }
        binding.chip30.setOnClickListener { selectRange(30) }
        binding.chip90.setOnClickListener { selectRange(90) }
        binding.chipCoupon.setOnClickListener { selectMetric("coupon") }
        binding.chipLottery.setOnClickListener { selectMetric("lottery") }
        // No request here: both charts already hold the same points, so toggling only flips
        // visibility and the button label.
        binding.tvChartToggle.setOnClickListener { showBar = !showBar; updateChartUI() }
        binding.swipeRefresh.setOnRefreshListener { loadAll() }

        // Styles the chips and charts for the default state before the first load.
        updateChipsUI()
        updateChartUI()
        loadAll()
    }

    override fun onRefresh() {
        // The view may already be gone when this is called, in which case nothing is loaded.
        if (_binding == null || !isAdded) return
        loadAll()
    }

    private fun selectRange(r: Int) {
        // A tap on the range already selected changes nothing. Otherwise, for example going from 7
        // to 30, the trend and comparison reload and pending rises by 2. The spinner is not
        // switched on here.
        if (r == range) return
        range = r
        updateChipsUI()
        pending++; loadTrend()
        pending++; loadCompare()
    }

    private fun selectMetric(m: String) {
        // The metric only affects the trend, so only that call is repeated.
        if (m == metric) return
        metric = m
        updateChipsUI()
        pending++; loadTrend()
    }

    private fun updateChipsUI() {
        styleChip(binding.chip7, range == 7)
        styleChip(binding.chip30, range == 30)
        styleChip(binding.chip90, range == 90)
        styleChip(binding.chipCoupon, metric == "coupon")
        styleChip(binding.chipLottery, metric == "lottery")
    }

    private fun styleChip(tv: TextView, selected: Boolean) {
        tv.setBackgroundResource(if (selected) R.drawable.bg_chip_sel else R.drawable.bg_chip)
        tv.setTextColor(if (selected) Color.WHITE else ContextCompat.getColor(requireContext(), R.color.text_primary))
    }

    private fun updateChartUI() {
        binding.barChartView.visibility = if (showBar) View.VISIBLE else View.GONE
        binding.lineChartView.visibility = if (showBar) View.GONE else View.VISIBLE
        binding.tvChartToggle.text = if (showBar) "切换折线图" else "切换柱状图"
    }

    private fun loadAll() {
        // 4 matches the four calls below. Adding or removing a section means changing this count,
        // or the spinner stops early or never stops.
        pending = 4
        binding.swipeRefresh.isRefreshing = true
        loadKpi()
        loadTrend()
        loadCompare()
        loadRanking()
    }

    /** Called once per finished request, after the view check of its callback. */
    private fun done() {
        // The guard keeps the count from going negative. After loadAll, the four replies take it
        // 4, 3, 2, 1, 0, and the spinner stops on the last reply, whichever call that is.
        if (pending > 0) pending--
        if (pending == 0) binding.swipeRefresh.isRefreshing = false
    }

    private fun loadKpi() {
        ApiClient.get().dashboardKpi().enqueue(object : Callback<ApiResponse<DashboardKpi>> {
            override fun onResponse(call: Call<ApiResponse<DashboardKpi>>, response: Response<ApiResponse<DashboardKpi>>) {
                if (!isAdded || _binding == null) return
                done()
                val body = response.body()
                val k = body?.data
                // Cards are replaced only on a 200 with data. Otherwise the previous cards stay
                // and the server message, or a default text, is toasted.
                if (body?.code == 200 && k != null) {
                    kpiAdapter.submit(listOf(
                        KpiCard("发券总数", k.issuedTotal.toString(), "面值 ${money(k.faceValueIssued)}"),
                        KpiCard("核销总数", k.redeemedTotal.toString(), "面值 ${money(k.faceValueRedeemed)}"),
                        KpiCard("核销率", k.redeemRate ?: "—", "已核销 / 已发放"),
                        KpiCard("抽奖券核销", k.lotteryRedeemed.toString(), "发放 ${k.lotteryIssued}"),
                        KpiCard("活跃门店", k.activeStores.toString(), "活跃合伙人 ${k.activePartners}")
                    ))
                } else {
                    requireContext().toast(body?.message ?: "看板数据加载失败")
                }
            }

            override fun onFailure(call: Call<ApiResponse<DashboardKpi>>, t: Throwable) {
                if (!isAdded || _binding == null) return
                done()
                requireContext().toast("网络错误：${t.message}")
            }
        })
    }

    private fun loadTrend() {
        // Weeks for the 90-day range keep the chart readable; shorter ranges are daily.
        val granularity = if (range >= 90) "week" else "day"
        ApiClient.get().dashboardTrend(range, granularity, metric).enqueue(object : Callback<ApiResponse<TrendData>> {
            override fun onResponse(call: Call<ApiResponse<TrendData>>, response: Response<ApiResponse<TrendData>>) {
                if (!isAdded || _binding == null) return
                done()
                val body = response.body()
                // A non-200 or missing body gives an empty list, handled like a reply with no
                // points.
                val points = if (body?.code == 200) body.data?.points.orEmpty() else emptyList()
                binding.barChartView.setData(points)
                binding.lineChartView.setData(points)
                // Empty points hide the whole chart area and show the empty hint instead; the
                // failure branch below does the same.
                binding.chartContainer.visibility = if (points.isEmpty()) View.GONE else View.VISIBLE
                binding.tvTrendEmpty.visibility = if (points.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<ApiResponse<TrendData>>, t: Throwable) {
                if (!isAdded || _binding == null) return
                done()
                binding.chartContainer.visibility = View.GONE
                binding.tvTrendEmpty.visibility = View.VISIBLE
            }
        })
    }

    private fun loadCompare() {
        // The compare period follows the range: 7 gives week, 30 gives month, and any other value,
        // here only 90, gives quarter.
        val period = when (range) { 7 -> "week"; 30 -> "month"; else -> "quarter" }
        ApiClient.get().dashboardCompare(period).enqueue(object : Callback<ApiResponse<CompareData>> {
            override fun onResponse(call: Call<ApiResponse<CompareData>>, response: Response<ApiResponse<CompareData>>) {
                if (!isAdded || _binding == null) return
                done()
                val body = response.body()
                // Rows are cleared before any outcome, so reloads never stack rows and a failed
                // reply leaves the list empty.
                binding.llCompare.removeAllViews()
                val d = body?.data
                if (body?.code != 200 || d == null) {
                    binding.tvComparePeriod.text = "暂无对比数据"
                    return
                }
                // For example, range 30 shows "近 30 天 vs 前 30 天".
                binding.tvComparePeriod.text = "近 $range 天 vs 前 $range 天"
                // A missing side falls back to a default-constructed ComparePeriod, so its values
                // still format.
                val cur = d.current ?: ComparePeriod()
                val prev = d.previous ?: ComparePeriod()
                // deltaPct is read by snake_case key. A missing map or key gives null, which shows
                // as "—" in the normal colour.
                addCompareRow("发券", cur.issued.toString(), prev.issued.toString(), d.deltaPct?.get("issued"))
                addCompareRow("核销", cur.redeemed.toString(), prev.redeemed.toString(), d.deltaPct?.get("redeemed"))
                addCompareRow("核销面值", money(cur.faceValue), money(prev.faceValue), d.deltaPct?.get("face_value"))
                addCompareRow("抽奖核销", cur.lotteryRedeemed.toString(), prev.lotteryRedeemed.toString(), d.deltaPct?.get("lottery_redeemed"))
            }

            override fun onFailure(call: Call<ApiResponse<CompareData>>, t: Throwable) {
                if (!isAdded || _binding == null) return
                done()
                binding.llCompare.removeAllViews()
                binding.tvComparePeriod.text = "暂无对比数据"
            }
        })
    }

    private fun addCompareRow(label: String, cur: String, prev: String, delta: Double?) {
        val ctx = requireContext()
        // The + flag always prints a sign: 12.345 becomes "+12.3%", -4.0 becomes "-4.0%" and 0.0
        // becomes "+0.0%".
        val deltaText = delta?.let { String.format(Locale.CHINA, "%+.1f%%", it) } ?: "—"
        val tv = TextView(ctx).apply {
            text = "$label：本期 $cur · 上期 $prev · $deltaText"
            textSize = 14f
            setPadding(0, 6, 0, 6)
            // The colour follows the sign of delta: above zero green, below zero red, zero or null
            // the normal text colour.
            setTextColor(ContextCompat.getColor(ctx, when {
                delta == null -> R.color.text_primary
                delta > 0 -> R.color.success_green
                delta < 0 -> R.color.danger_red
                else -> R.color.text_primary
            }))
        }
        binding.llCompare.addView(tv)
    }

    private fun loadRanking() {
        // Requests the "store" ranking; rows are shown in the order received.
        ApiClient.get().dashboardRanking("store", 10).enqueue(object : Callback<ApiResponse<RankingData>> {
            override fun onResponse(call: Call<ApiResponse<RankingData>>, response: Response<ApiResponse<RankingData>>) {
                if (!isAdded || _binding == null) return
                done()
                val body = response.body()
                // A non-200 reply, like the failure branch, shows an empty list with the empty
                // hint and replaces any earlier rows.
                val items = if (body?.code == 200) body.data?.items.orEmpty() else emptyList()
                rankAdapter.submit(items)
                binding.tvRankEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<ApiResponse<RankingData>>, t: Throwable) {
                if (!isAdded || _binding == null) return
                done()
                rankAdapter.submit(emptyList())
                binding.tvRankEmpty.visibility = View.VISIBLE
            }
        })
    }

    /**
     * No digit grouping, so 1234.5 becomes "¥1234.50".
     */
    private fun money(v: Double) = String.format(Locale.CHINA, "¥%.2f", v)

    override fun onDestroyView() {
        // Cleared before super so late callbacks see null and return early.
        _binding = null
        super.onDestroyView()
    }

    private data class KpiCard(val title: String, val value: String, val sub: String)

    /**
     * A nested class, because it needs nothing from the fragment; RankAdapter is inner because it
     * calls money.
     */
    private class KpiAdapter : RecyclerView.Adapter<KpiAdapter.VH>() {
        private var items: List<KpiCard> = emptyList()

        /**
         * Replaces the whole list and redraws every row, with no diffing.
         */
        fun submit(list: List<KpiCard>) {
            items = list
            notifyDataSetChanged()
        }

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvTitle: TextView = v.findViewById(R.id.tvKpiTitle)
            val tvValue: TextView = v.findViewById(R.id.tvKpiValue)
            val tvSub: TextView = v.findViewById(R.id.tvKpiSub)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_kpi_card, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.tvTitle.text = item.title
            holder.tvValue.text = item.value
            holder.tvSub.text = item.sub
        }
    }

    private inner class RankAdapter : RecyclerView.Adapter<RankAdapter.VH>() {
        private var items: List<RankItem> = emptyList()

        fun submit(list: List<RankItem>) {
            items = list
            notifyDataSetChanged()
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvNo: TextView = v.findViewById(R.id.tvRankNo)
            val tvName: TextView = v.findViewById(R.id.tvRankName)
            val tvValue: TextView = v.findViewById(R.id.tvRankValue)
            val tvCount: TextView = v.findViewById(R.id.tvRankCount)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_rank_row, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            // The rank number comes from the position, so the server order is the ranking:
            // position 0 shows "1".
            holder.tvNo.text = (position + 1).toString()
            // A null or blank name falls back to the id.
            holder.tvName.text = item.name?.takeIf { it.isNotBlank() } ?: item.id
            holder.tvValue.text = money(item.faceValue)
            holder.tvCount.text = "核销 ${item.count} 张"
        }
    }
}

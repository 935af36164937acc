/*
 * Shows one lottery batch's details and lets the user redeem labels, either by code or by label
 * ID. The batch id comes from the launching intent. load() fetches the detail over Retrofit, and
 * bind() rebuilds the summary text, prize rows and label rows from scratch. Both redeem paths send
 * a request, clear their own input on success and call load() again, so counts and statuses
 * refresh. onCreate and every onResume each call load(), so a first launch sends two detail
 * requests.
 */
package com.selnera.voucherapp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnera.voucherapp.databinding.ActivityLotteryDetailBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LotteryDetailActivity : BaseActivity() {

    private lateinit var binding: ActivityLotteryDetailBinding
    /**
     * Stays empty when the intent has no "batch_id" extra; load() still sends the request with the
     * empty value.
     */
    private var batchId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLotteryDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applySystemBarInsets()

        batchId = intent.getStringExtra("batch_id") ?: ""

        binding.btnRefresh.setOnClickListener { load() }
        binding.btnRedeem.setOnClickListener {
            val code = binding.etCode.text.toString().trim()
            if (code.isEmpty()) { toast("请输入核销码"); return@setOnClickListener }
            redeemByCode(code)
        }
        binding.btnRedeemId.setOnClickListener {
            val id = binding.etLabelId.text.toString().trim()
            if (id.isEmpty()) { toast("请输入标签 ID"); return@setOnClickListener }
            redeemById(id)
        }

        load()
    }

    override fun onResume() { super.onResume(); load() }

    private fun load() {
        // The second argument is 0 on every call. A reply counts as success only when the body's
        // code is 200 and data is non-null. Otherwise the server message is shown, or a generic
        // failure text when the body is null.
        ApiClient.get().lotteryDetail(batchId, 0).enqueue(object : Callback<ApiResponse<LotteryBatchDetail>> {
            override fun onResponse(call: Call<ApiResponse<LotteryBatchDetail>>, response: Response<ApiResponse<LotteryBatchDetail>>) {
                val body = response.body()
                val d = body?.data
                if (body?.code == 200 && d != null) { bind(d) }
                else toast(body?.message ?: "加载失败")
            }
            override fun onFailure(call: Call<ApiResponse<LotteryBatchDetail>>, t: Throwable) { toast("网络错误: ${t.message}") }
        })
    }

    private fun bind(d: LotteryBatchDetail) {
        val b = d.batch
        binding.tvName.text = b?.name ?: "未命名批次"
        // Maps the two known modes to Chinese labels. Any other value is shown as-is, and a null
        // mode or batch shows "-".
        val modeCn = when (b?.serialMode) {
            "unique" -> "唯一序列"; "cycle" -> "循环序列"; else -> b?.serialMode ?: "-"
        }
        binding.tvMode.text = "模式: $modeCn"
        binding.tvTotal.text = "总数: ${b?.totalCount ?: 0}"
        binding.tvRedeemed.text = "已核销: ${b?.redeemedCount ?: 0}"

        // 奖池
        binding.prizeContainer.removeAllViews()
        // The container was just emptied, so repeated loads replace rows instead of appending
        // duplicates. A null pool is treated as empty and shows the placeholder.
        val prizes = b?.prizePool ?: emptyList()
        if (prizes.isEmpty()) {
            binding.tvPrizeEmpty.visibility = View.VISIBLE
        } else {
            binding.tvPrizeEmpty.visibility = View.GONE
            prizes.forEach { p ->
                binding.prizeContainer.addView(makeText("奖项: ${p.name ?: "未命名"}   数量: ${p.qty ?: 0}", R.color.text_primary))
            }
        }

        // 标签
        binding.labelContainer.removeAllViews()
        // A null label list is treated as empty, the same way as the prize pool.
        val labels = d.labels ?: emptyList()
        if (labels.isEmpty()) {
            binding.tvLabelEmpty.visibility = View.VISIBLE
        } else {
            binding.tvLabelEmpty.visibility = View.GONE
            labels.forEach { l ->
                val statusCn = when (l.status) {
                    "redeemed" -> "已核销"; "pending" -> "待核销"; else -> l.status ?: "-"
                }
                // Only "redeemed" gets the success colour; pending, unknown and null statuses use
                // the primary text colour.
                val color = if (l.status == "redeemed") R.color.success else R.color.text_primary
                // The prize column falls back from name to tier, then to "-".
                binding.labelContainer.addView(makeText("码: ${l.code ?: "-"}   奖项: ${l.prizeName ?: l.prizeTier ?: "-"}   状态: $statusCn", color))
            }
        }
    }

    private fun redeemByCode(code: String) {
        ApiClient.get().lotteryRedeem(LotteryRedeemRequest(code = code)).enqueue(object : Callback<ApiResponse<LotteryRedeemResponse>> {
            override fun onResponse(call: Call<ApiResponse<LotteryRedeemResponse>>, response: Response<ApiResponse<LotteryRedeemResponse>>) {
                val body = response.body(); val d = body?.data
                // The success toast prefers the prize name and falls back to the label code. Only
                // the code field is cleared, and the reload refreshes the redeemed count and
                // statuses.
                if (body?.code == 200 && d != null) { toast("核销成功: ${d.label?.prizeName ?: d.label?.code ?: ""}"); binding.etCode.text?.clear(); load() }
                else toast(body?.message ?: "核销失败")
            }
            override fun onFailure(call: Call<ApiResponse<LotteryRedeemResponse>>, t: Throwable) { toast("网络错误: ${t.message}") }
        })
    }

    /**
     * Same flow as redeemByCode, but the request sets labelId instead of code and clears the ID
     * field on success.
     */
    private fun redeemById(id: String) {
        ApiClient.get().lotteryRedeem(LotteryRedeemRequest(labelId = id)).enqueue(object : Callback<ApiResponse<LotteryRedeemResponse>> {
            override fun onResponse(call: Call<ApiResponse<LotteryRedeemResponse>>, response: Response<ApiResponse<LotteryRedeemResponse>>) {
                val body = response.body(); val d = body?.data
                if (body?.code == 200 && d != null) { toast("核销成功: ${d.label?.prizeName ?: d.label?.code ?: ""}"); binding.etLabelId.text?.clear(); load() }
                else toast(body?.message ?: "核销失败")
            }
            override fun onFailure(call: Call<ApiResponse<LotteryRedeemResponse>>, t: Throwable) { toast("网络错误: ${t.message}") }
        })
    }

    private fun makeText(text: String, colorRes: Int): TextView {
        return TextView(this).apply {
            this.text = text
            setTextSize(14f)
            setTextColor(ContextCompat.getColor(this@LotteryDetailActivity, colorRes))
            // Padding values are raw pixels, not density-scaled.
            setPadding(0, 6, 0, 6)
        }
    }
}

package com.selnera.voucherapp

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnera.voucherapp.databinding.ActivityPrintTextConfigBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 打印文字：按范围（电子券 / 抽奖标签）查看打印页印在每张卡片上的文字。
 * The server only offers reading the text (print-text?scope=), so the screen shows it per scope.
 */
class PrintTextConfigActivity : BaseActivity() {

    private lateinit var binding: ActivityPrintTextConfigBinding

    /** The scope last chosen; a reply that arrives for another scope is dropped. */
    private var scope = "voucher"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrintTextConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applySystemBarInsets()

        binding.btnBack.setOnClickListener { finish() }
        binding.chipCoupon.setOnClickListener { select("voucher") }
        binding.chipLottery.setOnClickListener { select("lottery") }

        select("voucher")
    }

    private fun select(s: String) {
        scope = s
        setChip(binding.chipCoupon, s == "voucher")
        setChip(binding.chipLottery, s == "lottery")
        load(s)
    }

    private fun setChip(tv: TextView, selected: Boolean) {
        tv.setBackgroundResource(if (selected) R.drawable.bg_chip_sel else R.drawable.bg_chip)
        tv.setTextColor(if (selected) Color.WHITE else ContextCompat.getColor(this, R.color.text_primary))
    }

    private fun load(s: String) {
        binding.pbLoading.visibility = View.VISIBLE
        binding.tvInfo.text = ""
        ApiClient.get().printText(s).enqueue(object : Callback<ApiResponse<PrintTextData>> {
            override fun onResponse(
                call: Call<ApiResponse<PrintTextData>>,
                response: Response<ApiResponse<PrintTextData>>
            ) {
                if (s != scope) return
                binding.pbLoading.visibility = View.GONE
                val body = response.body()
                if (body?.code == 200) {
                    // A missing or blank text means none is set, and the print pages then carry none.
                    val text = body.data?.text
                    binding.tvInfo.text = if (text.isNullOrBlank()) "未设置打印文字" else text
                } else {
                    binding.tvInfo.text = "加载失败"
                    toast(body?.message ?: "加载失败")
                }
            }

            override fun onFailure(call: Call<ApiResponse<PrintTextData>>, t: Throwable) {
                if (s != scope) return
                binding.pbLoading.visibility = View.GONE
                binding.tvInfo.text = "网络错误"
                toast("网络错误: ${t.message}")
            }
        })
    }
}

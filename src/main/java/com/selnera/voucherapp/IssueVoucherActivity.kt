/*
 * Gathers voucher generation settings from a form, checks them locally, sends one generate request
 * and shows the result in a dialog. onCreate sets the permanent-expiry default and ties the date
 * field to the expiry radio group. attemptGenerate checks face value, count and then the date,
 * stopping at the first bad field with a toast, before it builds a GenerateVoucherRequest. The
 * generate button stays disabled while the request is pending and is turned back on in both
 * callbacks. On success, showResult offers printing the batch or opening BatchListActivity.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.selnera.voucherapp.databinding.ActivityIssueBinding
import java.util.regex.Pattern
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 发布生成代金券：
 *  1. 填写面值、数量、到期类型（永久/固定日期）、批次名称
 *  2. 点击生成按钮，调用 generateVoucher() 接口
 *  3. 返回成功后弹窗显示结果，用户可打印或查看已生成券
 */
class IssueVoucherActivity : BaseActivity() {

    private lateinit var binding: ActivityIssueBinding

    /**
     * Checks only the shape, so "9999-99-99" passes; calendar validity is not checked here.
     */
    private val datePattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$")   // 到期日格式 YYYY-MM-DD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIssueBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applySystemBarInsets()

        // 默认选中"永久"
        binding.rbPermanent.isChecked = true
        // Starts disabled to match the default, because the listener is attached afterwards and
        // does not fire for this initial check.
        binding.etExpireDate.isEnabled = false

        // 固定日期开关：切换时控制日期输入框
        binding.rgExpireType.setOnCheckedChangeListener { _, checkedId ->
            val isFixed = checkedId == binding.rbFixed.id
            binding.etExpireDate.isEnabled = isFixed
            // Clearing means the field is empty when fixed is picked again; attemptGenerate
            // ignores it for permanent anyway.
            if (!isFixed) binding.etExpireDate.text?.clear()
        }

        binding.btnGenerate.setOnClickListener { attemptGenerate() }

        // 跳转到批次列表
        binding.btnMyBatches.setOnClickListener {
            startActivity(Intent(this, BatchListActivity::class.java))
        }
    }

    private fun attemptGenerate() {
        val faceValueStr = binding.etFaceValue.text.toString().trim()
        val countStr = binding.etCount.text.toString().trim()
        // A blank name becomes null rather than an empty string.
        val batchName = binding.etBatchName.text.toString().trim().ifEmpty { null }

        val faceValue = faceValueStr.toDoubleOrNull()
        // "12.5" passes, while "0", "-5" or non-numeric text stop here.
        if (faceValue == null || faceValue <= 0) {
            toast("请输入正确的面值（大于 0）")
            return
        }
        val count = countStr.toIntOrNull()
        // The range is inclusive: "10000" passes, while "0", "10001" and numbers too big for Int
        // (which parse to null) fail.
        if (count == null || count < 1 || count > 10000) {
            toast("数量需在 1 ~ 10000 之间")
            return
        }

        val expireType = if (binding.rbFixed.isChecked) "fixed" else "permanent"
        // A date is required only for fixed expiry; for permanent, expireDate is null whatever the
        // field holds.
        val expireDate: String? = if (expireType == "fixed") {
            val d = binding.etExpireDate.text.toString().trim()
            if (d.isEmpty()) { toast("请填写固定到期日"); return }
            if (!datePattern.matcher(d).matches()) { toast("到期日格式应为 YYYY-MM-DD"); return }
            d
        } else null

        val req = GenerateVoucherRequest(
            faceValue = faceValue,
            count = count,
            expireType = expireType,
            expireDate = expireDate,
            batchName = batchName
        )

        // Disabled before enqueue so taps are ignored while the request is pending.
        binding.btnGenerate.isEnabled = false
        ApiClient.get().generateVoucher(req).enqueue(object : Callback<ApiResponse<GenerateVoucherData>> {
            override fun onResponse(
                call: Call<ApiResponse<GenerateVoucherData>>,
                response: Response<ApiResponse<GenerateVoucherData>>
            ) {
                binding.btnGenerate.isEnabled = true
                val body = response.body()
                val data = body?.data
                // Success needs a parsed body with code 200 and non-null data; Retrofit gives a
                // null body for non-2xx HTTP, which falls to the generic message.
                if (body != null && body.code == 200 && data != null) {
                    showResult(data)
                } else {
                    this@IssueVoucherActivity.toast(body?.message ?: "操作失败")
                }
            }

            override fun onFailure(call: Call<ApiResponse<GenerateVoucherData>>, t: Throwable) {
                binding.btnGenerate.isEnabled = true
                this@IssueVoucherActivity.toast("网络错误: ${t.message}")
            }
        })
    }

    private fun showResult(data: GenerateVoucherData) {
        // A missing batchNo or totalCount shows as "-"; the message and batch ID lines are added
        // only when present.
        val msg = StringBuilder().apply {
            append("批次号：${data.batchNo ?: "-"}\n")
            append("生成数量：${data.totalCount ?: "-"}\n")
            if (!data.message.isNullOrEmpty()) {
                append("提示：${data.message}\n")
            }
            if (data.batchId != null) {
                append("批次ID：${data.batchId}")
            }
        }.toString()

        // Confirm only dismisses; print passes the "voucher" type and data.batchId to PrintPages;
        // the last button opens the same BatchListActivity as btnMyBatches.
        AlertDialog.Builder(this)
            .setTitle("生成成功")
            .setMessage(msg)
            .setPositiveButton("确定", null)
            .setNeutralButton("打印") { _, _ ->
                // 打开该批次的打印页面
                PrintPages.open(this, "voucher", data.batchId)
            }
            .setNegativeButton("查看已生成券") { _, _ ->
                startActivity(Intent(this, BatchListActivity::class.java))
            }
            .show()
    }
}

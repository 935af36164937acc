/*
 * Holds a generated voucher batch's identifiers, count and message; Gson maps the snake_case JSON
 * keys, and every field may be null.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class GenerateVoucherData(
    @SerializedName("batch_id") val batchId: String? = null,
    @SerializedName("batch_no") val batchNo: String? = null,
    // 生成数
    @SerializedName("total_count") val totalCount: Int? = null,
    val message: String? = null
)

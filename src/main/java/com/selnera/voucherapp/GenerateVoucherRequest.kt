/*
 * Holds the body for generating vouchers: face value, count and expiry type are required, while
 * expiry date and batch name default to null.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class GenerateVoucherRequest(
    // 面额
    @SerializedName("face_value") val faceValue: Double,
    val count: Int,
    // 使用期限
    @SerializedName("expire_type") val expireType: String,
    // 有效期
    @SerializedName("expire_date") val expireDate: String? = null,
    @SerializedName("batch_name") val batchName: String? = null
)

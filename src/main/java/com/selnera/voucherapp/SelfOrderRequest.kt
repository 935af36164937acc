/*
 * Request body whose planId is serialized by Gson as plan_id.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class SelfOrderRequest(
    @SerializedName("plan_id") val planId: String,
    val remark: String? = null
)

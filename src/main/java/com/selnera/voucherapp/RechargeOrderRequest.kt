/*
 * Pairs a required phone and plan_id with optional name and remark fields.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class RechargeOrderRequest(
    val phone: String,
    val name: String? = null,
    @SerializedName("plan_id") val planId: String,
    val remark: String? = null
)

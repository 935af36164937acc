package com.selnera.voucherapp

/**
 * serialMode, totalCount and prizes are required; default Gson leaves null optional fields out of
 * the JSON.
 */
data class CreateLotteryRequest(
    val name: String? = null,
    @com.google.gson.annotations.SerializedName("serial_mode") val serialMode: String,
    @com.google.gson.annotations.SerializedName("start_num") val startNum: Int? = null,
    @com.google.gson.annotations.SerializedName("total_count") val totalCount: Int,
    val prizes: List<LotteryPrize>
)

/*
 * Request body for creating a lottery; serialMode, totalCount and prizes must be given, while name
 * and startNum may stay null.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class CreateLotteryRequest(
    val name: String? = null,
    @SerializedName("serial_mode") val serialMode: String,
    @SerializedName("start_num") val startNum: Int? = null,
    @SerializedName("total_count") val totalCount: Int,
    val prizes: List<LotteryPrize>
)

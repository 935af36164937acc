/*
 * Holds one lottery batch as read by Gson, with SerializedName mapping the snake_case JSON keys.
 * Every field is nullable with a null default, so missing keys stay null. Readers must handle
 * that, as the adapter does by falling back to 0, "-" or fixed labels.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class LotteryBatch(
    val id: String? = null,
    @SerializedName("batch_id") val batchId: String? = null,
    @SerializedName("batch_no") val batchNo: String? = null,
    val name: String? = null,
    @SerializedName("serial_mode") val serialMode: String? = null, // unique or cycle
    @SerializedName("start_num") val startNum: Int? = null,
    @SerializedName("total_count") val totalCount: Int? = null,
    @SerializedName("redeemed_count") val redeemedCount: Int? = null,
    @SerializedName("prize_pool") val prizePool: List<LotteryPrize>? = null,
    val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("partner_id") val partnerId: String? = null,
    @SerializedName("assign_store_id") val assignStoreId: String? = null
)

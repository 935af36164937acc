package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/** 现金出款响应。 */
data class CashOutResult(
    val code: Int = 0,
    val msg: String? = null,
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("outbound_id") val outboundId: String? = null,
    val amount: Double? = null,
    @SerializedName("gross_profit") val grossProfit: Double? = null,
)

/*
 * Request body that sends a label ID (serialized as label_id) together with a code.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class LotteryRedeemRequest(
    @SerializedName("label_id")
    val labelId: String? = null,
    val code: String? = null
)

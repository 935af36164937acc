/*
 * Request body for a cash-out, whose payMethod Gson sends under the pay_method key.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class CashOutRequest(
    val items: List<CashOutItem>,
    @SerializedName("pay_method") val payMethod: String = "现款",
    val remark: String? = null,
)

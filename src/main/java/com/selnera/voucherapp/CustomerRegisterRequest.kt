/*
 * Registration request body that requires name, phone, code and amount; both promoter fields are
 * optional and use snake_case keys.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class CustomerRegisterRequest(
    val name: String,
    val phone: String,
    val code: String,
    val amount: Double,
    @SerializedName("promoter_code")
    val promoterCode: String? = null,
    @SerializedName("promoter_id")
    val promoterId: String? = null
)

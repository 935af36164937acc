/*
 * Gson-decoded result holding a validity flag plus promoter id, promo code and name.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * valid reads false when the JSON omits it.
 */
data class PromoterResolveData(
    val valid: Boolean = false,
    @SerializedName("promoter_id") val promoterId: String? = null,
    @SerializedName("promo_code") val promoCode: String? = null,
    @SerializedName("promoter_name") val promoterName: String? = null
)

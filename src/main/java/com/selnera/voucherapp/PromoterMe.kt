/*
 * Gson-decoded promoter profile, nesting share, payout and commission balance objects alongside
 * code, store and notice text.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a key absent from the JSON reads as null.
 */
data class PromoterMe(
    val kind: String? = null,
    @SerializedName("kind_label") val kindLabel: String? = null,
    @SerializedName("kind_desc") val kindDesc: String? = null,
    @SerializedName("promo_code") val promoCode: String? = null,
    @SerializedName("store_name") val storeName: String? = null,
    val share: PromoterShare? = null,
    val payout: PromoterPayout? = null,
    val balance: CommissionBalance? = null,
    @SerializedName("settled_total") val settledTotal: Double? = null,
    val notice: String? = null
)

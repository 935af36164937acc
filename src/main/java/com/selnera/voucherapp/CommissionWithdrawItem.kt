/*
 * Models one commission withdrawal record read through Gson, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * All properties except id are nullable, so keys missing from the JSON stay null.
 */
data class CommissionWithdrawItem(
    val id: String = "",
    val amount: Double? = null,
    val status: String? = null,
    @SerializedName("snapshot_at") val snapshotAt: String? = null,
    @SerializedName("voucher_url") val voucherUrl: String? = null,
    @SerializedName("review_note") val reviewNote: String? = null,
    @SerializedName("reviewed_at") val reviewedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)

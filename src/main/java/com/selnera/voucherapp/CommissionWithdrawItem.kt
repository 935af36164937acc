package com.selnera.voucherapp

/**
 * Every parameter has a default, so Gson can use the no-arg constructor and absent JSON keys keep
 * these defaults.
 */
data class CommissionWithdrawItem(
    val id: String = "",
    val amount: Double? = null,
    val status: String? = null,
    @com.google.gson.annotations.SerializedName("snapshot_at") val snapshotAt: String? = null,
    @com.google.gson.annotations.SerializedName("voucher_url") val voucherUrl: String? = null,
    @com.google.gson.annotations.SerializedName("review_note") val reviewNote: String? = null,
    @com.google.gson.annotations.SerializedName("reviewed_at") val reviewedAt: String? = null,
    @com.google.gson.annotations.SerializedName("created_at") val createdAt: String? = null
)

package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * Profile of prepaidMe. Every field has a default, so absent keys read as unbound, not existing,
 * zero or empty; membership stays null when no paid membership is active.
 */
data class PrepaidProfile(
    val bound: Boolean = false,
    val exists: Boolean = false,
    val balance: Double = 0.0,
    val points: Int = 0,
    val level: Int = 0,
    val membership: PrepaidMembership? = null,
    @SerializedName("physical_pending") val physicalPending: List<PhysicalPendingItem> = emptyList(),
    @SerializedName("unused_coupons") val unusedCoupons: Int = 0
)

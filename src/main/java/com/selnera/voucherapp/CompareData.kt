package com.selnera.voucherapp

/**
 * Every field is nullable; deltaPct stays null when the response has no delta_pct.
 */
data class CompareData(
    val period: String? = null,
    val current: ComparePeriod? = null,
    val previous: ComparePeriod? = null,
    @com.google.gson.annotations.SerializedName("delta_pct") val deltaPct: Map<String, Double>? = null
)

/*
 * Pairs current and previous period totals with a map of percentage deltas read from delta_pct.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class CompareData(
    val period: String? = null,
    val current: ComparePeriod? = null,
    val previous: ComparePeriod? = null,
    @SerializedName("delta_pct") val deltaPct: Map<String, Double>? = null
)

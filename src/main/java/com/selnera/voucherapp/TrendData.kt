/*
 * Series of TrendPoint entries, labelled with metric and granularity strings.
 */
package com.selnera.voucherapp

data class TrendData(
    val metric: String? = null,
    val granularity: String? = null,
    val points: List<TrendPoint>? = null
)

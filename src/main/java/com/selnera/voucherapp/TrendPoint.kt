/*
 * One dated sample pairing issued and redeemed counts, both defaulting to zero.
 */
package com.selnera.voucherapp

data class TrendPoint(
    val date: String = "",
    val issued: Int = 0,
    val redeemed: Int = 0
)

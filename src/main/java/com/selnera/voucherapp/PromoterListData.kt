/*
 * Pairs a total count, defaulting to zero, with nullable promoter rows.
 */
package com.selnera.voucherapp

data class PromoterListData(
    val total: Int = 0,
    val list: List<PromoterRow>? = null,
)

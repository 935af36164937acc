/*
 * Holds one prize entry from the prize pool API, with every field optional.
 */
package com.selnera.voucherapp

data class PrizePoolItem(
    val id: String? = null,
    val name: String? = null,
    val sort: Int? = null
)

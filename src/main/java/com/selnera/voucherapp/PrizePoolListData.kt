/*
 * Wraps the prize list returned by the prize pool request.
 */
package com.selnera.voucherapp

data class PrizePoolListData(
    val list: List<PrizePoolItem>? = null
)

/*
 * Holds a nullable list of lottery labels; if the list is absent, it stays null.
 */
package com.selnera.voucherapp

data class LotteryLookupResponse(
    val list: List<LotteryLabel>? = null
)

/*
 * Withdrawal body carrying only an amount, which is null unless it is given.
 */
package com.selnera.voucherapp

data class WithdrawRequest(
    val amount: Double? = null
)

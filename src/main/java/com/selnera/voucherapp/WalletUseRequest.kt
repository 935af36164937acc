/*
 * Body for spending from the wallet: a required amount and an optional remark.
 */
package com.selnera.voucherapp

data class WalletUseRequest(
    val amount: Double,
    val remark: String? = null
)

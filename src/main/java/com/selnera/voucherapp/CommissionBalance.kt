package com.selnera.voucherapp

/** 佣金余额。 */
data class CommissionBalance(
    val balance: Double? = null,
    val pending: Double? = null,
    val available: Double? = null,
)

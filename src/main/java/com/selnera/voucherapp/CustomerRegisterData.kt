/*
 * Carries a registration result: a customer summary plus tickets, tier and amount, each nullable.
 */
package com.selnera.voucherapp

data class CustomerRegisterData(
    val customer: CustomerBrief? = null,
    val tickets: Int? = null,
    val tier: String? = null,
    val amount: Double? = null
)

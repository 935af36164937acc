/*
 * Pairs a total count with a nullable list of accrual items.
 */
package com.selnera.voucherapp

data class PromoterAccrualListData(
    val total: Int = 0,
    val list: List<CommissionAccrualItem>? = null,
)

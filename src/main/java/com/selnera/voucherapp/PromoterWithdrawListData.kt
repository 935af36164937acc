/*
 * Wraps a nullable list of commission withdrawal items.
 */
package com.selnera.voucherapp

data class PromoterWithdrawListData(val list: List<CommissionWithdrawItem>? = null)

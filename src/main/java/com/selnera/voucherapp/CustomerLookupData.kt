/*
 * Pairs a list of customer lookup items with a total count.
 */
package com.selnera.voucherapp

data class CustomerLookupData(
    val list: List<CustomerLookupItem> = emptyList(),
    val total: Int = 0
)

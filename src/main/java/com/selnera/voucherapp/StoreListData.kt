/*
 * Page of stores with total count, page number and limit.
 */
package com.selnera.voucherapp

data class StoreListData(
    val list: List<Store>? = null,
    val total: Int? = null,
    val page: Int? = null,
    val limit: Int? = null
)

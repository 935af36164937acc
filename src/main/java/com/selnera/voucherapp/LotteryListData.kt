/*
 * Holds one page of lottery batches plus the total and paging values.
 */
package com.selnera.voucherapp

data class LotteryListData(
    val list: List<LotteryBatch>? = null,
    val total: Int? = null,
    val page: Int? = null,
    val limit: Int? = null
)

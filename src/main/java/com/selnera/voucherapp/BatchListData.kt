/*
 * Page of voucher batches with total, page and limit fields, all nullable.
 */
package com.selnera.voucherapp

data class BatchListData(
    val list: List<VoucherBatch>? = null,
    val total: Int? = null,
    val page: Int? = null,
    val limit: Int? = null
)

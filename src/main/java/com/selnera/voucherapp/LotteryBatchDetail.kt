/*
 * Pairs a lottery batch with its labels, and either one may be null.
 */
package com.selnera.voucherapp

data class LotteryBatchDetail(
    val batch: LotteryBatch? = null,
    val labels: List<LotteryLabel>? = null
)

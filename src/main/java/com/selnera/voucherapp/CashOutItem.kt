package com.selnera.voucherapp

/** 现金出款请求中的单个品项。 */
data class CashOutItem(
    val skuId: String,
    val warehouseId: String,
    val qty: Double,
    val price: Double,
)

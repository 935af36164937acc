/*
 * Holds one line of a direct inbound request: SKU, warehouse, quantity and price.
 */
package com.selnera.voucherapp

data class DirectInboundItem(
    val skuId: String,
    val warehouseId: String,
    val qty: Double,
    val price: Double
)

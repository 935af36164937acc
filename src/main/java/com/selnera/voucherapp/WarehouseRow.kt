/*
 * Names a warehouse, with the id read from the warehouse_id JSON key.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class WarehouseRow(
    @SerializedName("warehouse_id") val warehouseId: String? = null,
    val name: String? = null
)

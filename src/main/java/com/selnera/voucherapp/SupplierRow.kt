/*
 * Maps one supplier entry, reading the JSON key supplier_id into supplierId.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class SupplierRow(
    @SerializedName("supplier_id")
    val supplierId: String? = null,
    val name: String? = null
)

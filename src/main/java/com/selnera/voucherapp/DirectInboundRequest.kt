/*
 * Holds a direct inbound request body; Gson writes supplierId as supplier_id alongside the items.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class DirectInboundRequest(
    @SerializedName("supplier_id") val supplierId: String,
    val items: List<DirectInboundItem>,
    val remark: String? = null
)

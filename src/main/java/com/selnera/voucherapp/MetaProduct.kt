/*
 * Holds a product record read from JSON, with snake_case keys mapped by SerializedName.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * id and sellByWeight accept any JSON type, so callers must check the runtime type.
 */
data class MetaProduct(
    val id: Any? = null,
    @SerializedName("sku_id")
    val skuId: String? = null,
    val name: String? = null,
    val unit: String? = null,
    val barcode: String? = null,
    @SerializedName("sell_by_weight")
    val sellByWeight: Any? = null,
    @SerializedName("weight_price")
    val weightPrice: Double? = null,
    @SerializedName("weight_cost")
    val weightCost: Double? = null
)

/*
 * Mirrors one product record from JSON, mapping snake_case keys to camelCase; every field defaults
 * to null, so any key that is absent stays null.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class ProductRow(
    val id: Any? = null,
    @SerializedName("sku_id") val skuId: String? = null,
    @SerializedName("spu_id") val spuId: String? = null,
    val name: String? = null,
    val unit: String? = null,
    val barcode: String? = null,
    val spec: String? = null,
    val brand: String? = null,
    @SerializedName("safe_stock") val safeStock: Any? = null,
    @SerializedName("store_id") val storeId: Any? = null,
    @SerializedName("sell_by_weight") val sellByWeight: Any? = null,
    @SerializedName("weight_price") val weightPrice: Double? = null,
    @SerializedName("weight_cost") val weightCost: Double? = null,
)

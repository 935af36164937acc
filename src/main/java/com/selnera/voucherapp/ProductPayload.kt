/*
 * Holds product fields that may each be null, and maps the JSON keys sku_id, spu_id and safe_stock
 * onto camelCase properties through Gson annotations.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class ProductPayload(
    @SerializedName("sku_id") val skuId: String? = null,
    @SerializedName("spu_id") val spuId: String? = null,
    val name: String? = null,
    val unit: String? = null,
    val barcode: String? = null,
    val spec: String? = null,
    val brand: String? = null,
    @SerializedName("safe_stock") val safeStock: Int? = null,
)

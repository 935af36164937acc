package com.selnera.voucherapp

/** 商品目录项。 */
data class CatalogItem(
    val name: String? = null,
    val spec: String? = null,
    val unit: String? = null,
    val brand: String? = null,
)

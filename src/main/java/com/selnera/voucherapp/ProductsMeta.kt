/*
 * Groups lookup lists with product entries; each list may be null.
 */
package com.selnera.voucherapp

data class ProductsMeta(
    val categories: List<Any>? = null,
    val brands: List<Any>? = null,
    val suppliers: List<Any>? = null,
    val products: List<MetaProduct>? = null,
)

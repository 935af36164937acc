/*
 * Pairs an offline code with an optional type, null by default.
 */
package com.selnera.voucherapp

data class OfflineCode(
    val code: String,
    val type: String? = null,
)

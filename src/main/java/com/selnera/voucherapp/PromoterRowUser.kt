/*
 * Name fields nested under PromoterRow.user; both are nullable.
 */
package com.selnera.voucherapp

data class PromoterRowUser(
    val name: String? = null,
    val username: String? = null
)

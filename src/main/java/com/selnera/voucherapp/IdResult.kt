/*
 * Wraps an id of any JSON type, defaulting to null.
 */
package com.selnera.voucherapp

data class IdResult(
    val id: Any? = null
)

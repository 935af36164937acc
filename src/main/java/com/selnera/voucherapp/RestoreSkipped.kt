/*
 * Describes one skipped entry by an optional id and an optional reason, both nullable.
 */
package com.selnera.voucherapp

data class RestoreSkipped(val id: String? = null, val reason: String? = null)

/*
 * Holds a restored count and the skipped entries; both default to null when absent.
 */
package com.selnera.voucherapp

data class RestoreResult(val restored: Int? = null, val skipped: List<RestoreSkipped>? = null)

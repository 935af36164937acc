/*
 * Wraps a single integer status, serialized under the key status.
 */
package com.selnera.voucherapp

data class ToggleStoreStatusRequest(
    val status: Int
)

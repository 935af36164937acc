package com.selnera.voucherapp

/**
 * Adds one prize to the pool by name; the caller has already trimmed it and rejected a blank one.
 */
data class CreatePrizeRequest(
    val name: String
)

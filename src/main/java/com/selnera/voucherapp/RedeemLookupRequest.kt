package com.selnera.voucherapp

/**
 * Body of redeem/lookup: the code after ScanActivity.parseCode has cut it out of a scanned link.
 */
data class RedeemLookupRequest(
    val code: String
)

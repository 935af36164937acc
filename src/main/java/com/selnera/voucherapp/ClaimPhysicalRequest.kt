package com.selnera.voucherapp

/** 申领实物请求体。 */
data class ClaimPhysicalRequest(
    val qty: Int = 1,
)

package com.selnera.voucherapp

/** 档口位置请求体 */
data class StallLocationRequest(
    val address: String
)

/*
 * Redeem result holder whose every field is nullable and defaults to null.
 */
package com.selnera.voucherapp

data class RedeemData(
    val found     : Boolean?    = null,
    val type      : String?     = null,
    val status    : String?     = null,
    val success   : Boolean?    = null,
    val message   : String?     = null,
    val item      : RedeemItem? = null
)

/*
 * Redeem result with a nullable success flag, a message and a lottery label.
 */
package com.selnera.voucherapp

data class LotteryRedeemResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val label: LotteryLabel? = null
)

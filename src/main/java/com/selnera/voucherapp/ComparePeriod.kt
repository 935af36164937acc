package com.selnera.voucherapp

/**
 * Non-null defaults: a field missing from the response reads as zero.
 */
data class ComparePeriod(
    val issued: Int = 0,
    val redeemed: Int = 0,
    @com.google.gson.annotations.SerializedName("face_value") val faceValue: Double = 0.0,
    @com.google.gson.annotations.SerializedName("lottery_redeemed") val lotteryRedeemed: Int = 0
)

/*
 * Holds one period's issued, redeemed and lottery-redeemed counts and its face value, each
 * defaulting to zero.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class ComparePeriod(
    val issued: Int = 0,
    val redeemed: Int = 0,
    @SerializedName("face_value") val faceValue: Double = 0.0,
    @SerializedName("lottery_redeemed") val lotteryRedeemed: Int = 0
)

package com.selnera.voucherapp

// 抽奖奖品
data class LotteryPrize(
    val tier: String? = null,   // 奖项等级
    val name: String? = null,   // 奖品名称
    val qty: Int? = null        // 中奖数量
)

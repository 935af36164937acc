package com.selnera.voucherapp

// 更新抽奖请求
data class UpdateLotteryRequest(
    val name: String? = null,
    val prizes: List<LotteryPrize>? = null
)

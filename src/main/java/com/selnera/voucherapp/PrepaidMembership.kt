package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

// 预付会员
data class PrepaidMembership(
    @SerializedName("plan_name") val planName: String? = null,
    @SerializedName("expired_at") val expiredAt: String? = null,
    @SerializedName("remain_days") val remainDays: Int = 0
)

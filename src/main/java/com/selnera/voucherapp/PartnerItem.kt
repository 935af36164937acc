package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

// 业务员
data class PartnerItem(
    val id: String = "",
    val username: String? = null,
    @SerializedName("real_name") val realName: String? = null
)

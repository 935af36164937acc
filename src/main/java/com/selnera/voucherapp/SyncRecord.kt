/*
 * One record to sync: a required code plus an optional type and optional device info.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class SyncRecord(
    val code: String,
    val type: String?,
    @SerializedName("device_info")
    val deviceInfo: String? = null
)

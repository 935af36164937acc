/*
 * Stall address with its last editor and edit time, mapped from snake_case JSON.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class StallLocationData(
    val address: String? = null,
    @SerializedName("updated_by") val updatedBy: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)

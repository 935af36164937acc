/*
 * One dashboard alert read by Gson; every field may be null, and JSON ref_id fills refId.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class AlertItem(
    val level: String? = null, val type: String? = null,
    val title: String? = null, val detail: String? = null,
    @SerializedName("ref_id") val refId: String? = null
)

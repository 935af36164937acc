/*
 * Gson-mapped payload with an edit flag, a role, and store items, either as a list or as a single
 * store.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class StoreWxData(
    @SerializedName("can_edit") val canEdit: Boolean = false,
    val role: String? = null,
    val list: List<StoreWxItem>? = null,
    val store: StoreWxItem? = null
)

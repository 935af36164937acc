/*
 * Gson request body listing batch ids to assign, with an optional store id.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class AssignPartnerRequest(
    @SerializedName("batch_ids") val batchIds: List<String>,
    @SerializedName("store_id") val storeId: String? = null
)

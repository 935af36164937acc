/*
 * Holds one voucher batch as Gson reads it from JSON, with snake_case keys mapped onto camelCase
 * fields.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * The name field is filled from either the batch_name key or the name key. The verifiedCount field
 * is filled from either verified_count or issued_count.
 */
data class VoucherBatch(
    val id: String = "",
    @SerializedName("batch_no") val batchNo: String? = null,
    @SerializedName("batch_name", alternate = ["name"]) val name: String? = null,
    @SerializedName("face_value") val faceValue: Double? = null,
    @SerializedName("total_count") val totalCount: Int? = null,
    @SerializedName("verified_count", alternate = ["issued_count"]) val verifiedCount: Int? = null,
    @SerializedName("expire_type") val expireType: String? = null,
    @SerializedName("expire_date") val expireDate: String? = null,
    val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("partner_id") val partnerId: String? = null,
    @SerializedName("assign_store_id") val assignStoreId: String? = null
)

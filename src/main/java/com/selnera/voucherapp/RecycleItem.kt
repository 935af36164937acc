/*
 * Holds one recycle-list entry parsed by Gson; snake_case JSON keys such as redeemed_at map to
 * camelCase properties through SerializedName.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so an absent JSON key leaves null.
 */
data class RecycleItem(
  val type: String? = null,
  val id: String? = null,               // 主键ID

  val code: String? = null,             // 券码
  val serial: String? = null,

  val amount: Double? = null,           // 金额/面值
  val status: String? = null,

  @SerializedName("redeemed_at") val redeemedAt: String? = null,
  @SerializedName("redeemed_by_name") val redeemedByName: String? = null,
  @SerializedName("verify_type") val verifyType: String? = null,

  val ip: String? = null,
  val device: String? = null,

  @SerializedName("batch_id") val batchId: String? = null,
  @SerializedName("created_at") val createdAt: String? = null
)

/*
 * Holds a fuller user record than User, adding contact, partner, active-flag and creation-time
 * fields. @SerializedName maps each snake_case JSON name to its property.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class UserInfo(
    val id: String = "",
    val username: String? = null,
    @SerializedName("real_name")
    val realName: String? = null,
    val phone: String? = null,
    val role: String? = null,
    @SerializedName("store_id")
    val storeId: String? = null,
    @SerializedName("partner_id")
    val partnerId: String? = null,
    @SerializedName("is_active")
    val isActive: Boolean? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)

/*
 * Carries a partial user update for Gson. Every field defaults to null, so any subset can be set,
 * and @SerializedName maps the snake_case JSON names.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class UpdateUserRequest(
    val username: String? = null,
    val password: String? = null,
    @SerializedName("real_name")
    val realName: String? = null,
    val phone: String? = null,
    val role: String? = null,
    @SerializedName("store_id")
    val storeId: String? = null,
    @SerializedName("partner_id")
    val partnerId: String? = null,
    @SerializedName("is_active")
    val isActive: Boolean? = null
)

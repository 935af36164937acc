/*
 * Request body for creating a user; username, password and role are required, and the remaining
 * fields are optional and nullable.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class CreateUserRequest(
    val username: String,
    val password: String,
    @SerializedName("real_name") val realName: String? = null,
    val phone: String? = null,
    val role: String,
    @SerializedName("store_id") val storeId: String? = null,
    @SerializedName("partner_id") val partnerId: String? = null
)

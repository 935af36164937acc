package com.selnera.voucherapp

/**
 * username, password and role are required; with default Gson, null optional fields are omitted.
 */
data class CreateUserRequest(
    val username: String,
    val password: String,
    @com.google.gson.annotations.SerializedName("real_name") val realName: String? = null,
    val phone: String? = null,
    val role: String,
    @com.google.gson.annotations.SerializedName("store_id") val storeId: String? = null,
    @com.google.gson.annotations.SerializedName("partner_id") val partnerId: String? = null
)

/*
 * Holds a user's basic fields. Gson reads real_name and store_id into camelCase properties, and id
 * defaults to an empty string.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class User(
    val id: String = "",
    val username: String? = null,
    @SerializedName("real_name")
    val realName: String? = null,
    val role: String? = null,
    @SerializedName("store_id")
    val storeId: String? = null
)

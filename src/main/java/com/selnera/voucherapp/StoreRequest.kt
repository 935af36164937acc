/*
 * Store payload whose status is a plain Int, unlike the loosely typed status of Store.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * Only name is required; sort defaults to 0 and status to 1.
 */
data class StoreRequest(
    val name: String,
    val code: String? = null,
    val category: String? = null,
    val contact: String? = null,
    val phone: String? = null,
    val address: String? = null,
    @SerializedName("manager_name") val managerName: String? = null,
    val sort: Int? = 0,
    val status: Int = 1   // 1=active, 0=inactive
)

/*
 * Store record read from JSON, with its loosely typed status reduced to one active flag.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class Store(
    val id: String = "",
    val name: String? = null,
    val code: String? = null,
    val category: String? = null,
    val contact: String? = null,
    val phone: String? = null,
    val address: String? = null,
    @SerializedName("manager_name") val managerName: String? = null,
    val sort: Int? = null,
    val status: Any? = null,
    @SerializedName("staff_count") val staffCount: Int? = null,
    @SerializedName("partner_id") val partnerId: String? = null
) {
    /**
     * Inactive only for false, a number that truncates to 0 (e.g. 0.5), or the strings "0",
     * "false" and ""; null counts as active.
     */
    val isActive: Boolean
        get() = when (status) {
            is Boolean -> status
            is Number -> status.toInt() != 0
            is String -> status != "0" && status != "false" && status != ""
            else -> true
        }

    /**
     * An unknown or null category falls back to 未分类.
     */
    fun categoryText(): String = CATEGORY_MAP[category] ?: "未分类"
}

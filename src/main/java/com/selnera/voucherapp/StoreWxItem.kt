/*
 * One store's record as read with Gson, holding personal and group links with their tips.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class StoreWxItem(
    val id: String = "",
    val name: String? = null,
    val code: String? = null,
    @SerializedName("partner_id") val partnerId: String? = null,
    val status: Any? = null,
    @SerializedName("personal_url") val personalUrl: String = "",
    @SerializedName("group_url") val groupUrl: String = "",
    @SerializedName("personal_tip") val personalTip: String = "",
    @SerializedName("group_tip") val groupTip: String = "",
    @SerializedName("updated_at") val updatedAt: String? = null
) {
    /**
     * True when at least one link has non-whitespace text; tips are ignored, so a store with only
     * tips returns false.
     */
    fun hasAny(): Boolean = personalUrl.isNotBlank() || groupUrl.isNotBlank()
}

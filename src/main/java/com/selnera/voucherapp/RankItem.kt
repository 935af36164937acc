/*
 * One ranked entry holding a count; the JSON key face_value maps to faceValue.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class RankItem(
    val id: String = "",
    val name: String? = null,
    val count: Int = 0,
    @SerializedName("face_value") val faceValue: Double = 0.0
)

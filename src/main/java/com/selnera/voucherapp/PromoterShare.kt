/*
 * Share data nested in PromoterMe: a link plus the qrcode_svg string.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class PromoterShare(
    val link: String? = null,
    @SerializedName("qrcode_svg") val qrcodeSvg: String? = null
)

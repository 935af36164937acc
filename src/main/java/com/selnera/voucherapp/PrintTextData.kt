package com.selnera.voucherapp

/**
 * The print text of one scope ("voucher" or "lottery"), the text the print pages carry on each
 * card. A null text means none is set.
 */
data class PrintTextData(
    val text: String? = null
)

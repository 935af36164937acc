package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

/**
 * Renames a voucher batch. The name goes out as batch_name, the key GenerateVoucherRequest uses.
 */
data class UpdateVoucherBatchRequest(
    @SerializedName("batch_name") val batchName: String
)

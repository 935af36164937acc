/*
 * Permission flags for one role: by default scan, records, data and scan_product are allowed,
 * while issuing and user management are denied.
 */
package com.selnera.voucherapp

data class RolePermRow(
    val role: String = "",
    val scan: Boolean = true,
    val records: Boolean = true,
    val data: Boolean = true,
    val issue_voucher: Boolean = false,
    val issue_lottery: Boolean = false,
    val manage_users: Boolean = false,
    val scan_product: Boolean = true
)

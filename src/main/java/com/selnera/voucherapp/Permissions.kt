/*
 * Feature flags for a user: scan, records and data default to on, and the other four default to
 * off.
 */
package com.selnera.voucherapp

data class Permissions(
    val scan: Boolean = true,
    val records: Boolean = true,
    val data: Boolean = true,
    val issue_voucher: Boolean = false,
    val issue_lottery: Boolean = false,
    val manage_users: Boolean = false,
    val scan_product: Boolean = false
)

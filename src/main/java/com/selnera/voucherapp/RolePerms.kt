/*
 * Holds one role's feature flags. canShowTag shows the "data" tab when records or data is on, uses
 * mine for "mine", and hides any other tag.
 */
package com.selnera.voucherapp

data class RolePerms(
    val scan: Boolean,
    val records: Boolean,
    val data: Boolean,
    val mine: Boolean = true,
    val issue_voucher: Boolean,
    val issue_lottery: Boolean,
    val manage_users: Boolean,
    val scan_product: Boolean = true
) {
    /** 给定 tab 标识，返回该 tab 是否可见 */
    fun canShowTag(tag: String): Boolean = when (tag) {
        "data"    -> records || data                // 数据 tab：记录 或 数据看板任一开
        "mine"    -> mine
        else -> false
    }
}

/*
 * Holds one page of UserInfo records plus the total, page and limit values.
 */
package com.selnera.voucherapp

data class UserListData(
    val list: List<UserInfo>? = null,
    val total: Int? = null,
    val page: Int? = null,
    val limit: Int? = null
)

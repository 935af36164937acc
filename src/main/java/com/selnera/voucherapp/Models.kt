/*
 * Holds category code-to-label data, as a map and as an ordered pair list, and default permission
 * sets per role.
 */
package com.selnera.voucherapp

/**
 * Looking up an unknown code returns null.
 */
val CATEGORY_MAP = mapOf(
    "supermarket" to "超市",
    "restaurant" to "餐饮",
    "clothing" to "服装",
    "service" to "服务业",
)
/**
 * Keeps the pairs in declared order.
 */
val CATEGORY_FALLBACK = listOf(
    "supermarket" to "超市",
    "restaurant" to "餐饮",
    "clothing" to "服装",
    "service" to "服务业",
)

/**
 * 按角色返回默认权限
 */
fun defaultPermissionsForRole(role: String?): Permissions = when (role) {
    "finance" -> Permissions(false, true, true, false, false, false, false)
    // 合伙人与平台管理员默认全权
    "partner", "admin" -> Permissions(true, true, true, true, true, true, true)
    else -> Permissions(true, true, true, false, false, false, true)
}

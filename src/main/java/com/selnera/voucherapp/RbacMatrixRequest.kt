/*
 * Wraps a list of RolePermRow entries, which is empty unless roles are given.
 */
package com.selnera.voucherapp

data class RbacMatrixRequest(val roles: List<RolePermRow> = emptyList())

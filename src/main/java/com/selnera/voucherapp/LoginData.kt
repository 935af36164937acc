/*
 * Login response payload: a token, with an optional user and permissions.
 */
package com.selnera.voucherapp

data class LoginData(val token: String = "", val user: User? = null, val permissions: Permissions? = null)

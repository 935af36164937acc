package com.selnera.voucherapp

/**
 * Body of auth/login. The username arrives trimmed from LoginActivity; the password is sent as
 * typed.
 */
data class LoginRequest(
    val username: String,
    val password: String
)

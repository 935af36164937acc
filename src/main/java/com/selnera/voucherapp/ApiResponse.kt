/*
 * Reply envelope whose fields all have defaults, so a missing JSON code stays 0.
 */
package com.selnera.voucherapp

data class ApiResponse<T>(val code: Int = 0, val message: String? = null, val data: T? = null)

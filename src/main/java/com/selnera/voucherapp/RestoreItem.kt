/*
 * Pairs a type string with an id; both values are required and non-null.
 */
package com.selnera.voucherapp

data class RestoreItem(val type: String, val id: String)

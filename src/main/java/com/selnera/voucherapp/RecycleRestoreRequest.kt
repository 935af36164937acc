/*
 * Pairs a list of RestoreItem entries with one reason that covers the whole list.
 */
package com.selnera.voucherapp

data class RecycleRestoreRequest(
  val items: List<RestoreItem>,
  val reason: String                    // 恢复原因
)

/*
 * One page of RecycleItem entries with total, page and limit; each may be null.
 */
package com.selnera.voucherapp

data class RecycleListData(
  val list: List<RecycleItem>? = null,
  val total: Int? = null,
  val page: Int? = null,
  val limit: Int? = null
)

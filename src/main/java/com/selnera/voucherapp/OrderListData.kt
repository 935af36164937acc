/*
 * One page of rows with its total count, page number and page size, read through Gson.
 */
package com.selnera.voucherapp

import com.google.gson.annotations.SerializedName

data class OrderListData<T>(
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
    val rows: List<T> = emptyList()
)

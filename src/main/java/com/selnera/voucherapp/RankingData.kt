/*
 * Holds a ranking as a nullable by label and a nullable RankItem list.
 */
package com.selnera.voucherapp

data class RankingData(val by: String? = null, val items: List<RankItem>? = null)

/*
 * Groups sync records into one object under a records field.
 */
package com.selnera.voucherapp

data class SyncRequest(val records: List<SyncRecord>)

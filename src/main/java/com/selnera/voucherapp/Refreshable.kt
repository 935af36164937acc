/*
 * Contract for anything that reloads its shown content when onRefresh is called.
 */
package com.selnera.voucherapp

interface Refreshable {
    fun onRefresh()
}

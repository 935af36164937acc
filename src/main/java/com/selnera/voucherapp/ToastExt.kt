/*
 * Adds toast to any Context, showing msg briefly with LENGTH_SHORT.
 */
package com.selnera.voucherapp

import android.content.Context
import android.widget.Toast

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

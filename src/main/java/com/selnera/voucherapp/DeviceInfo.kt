/*
 * Returns a one-line device label of manufacturer, model and Android release.
 */
package com.selnera.voucherapp

import android.os.Build

fun deviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}"

/*
 * Collects app-wide constants: default API and update-check addresses, a draw board page address,
 * and the shared preference file name plus the keys under which values are stored.
 */
package com.selnera.voucherapp

object Constants {
    // 默认后端地址配置

    const val DEFAULT_BASE_URL = "https://voucher-api.example/voucher/api/v1"

    // 检查更新配置默认地址

    const val DEFAULT_UPDATE_URL = "https://voucher-api.example/voucher/app/version.json"

    const val KEY_BASE_URL = "base_url"

    const val KEY_UPDATE_URL = "update_url"

    const val DRAW_BOARD_WEB_URL = "https://voucher-api.example/voucher/draw-board.html"

    const val PREFS_NAME = "bxzh_prefs"

    const val KEY_TOKEN = "token"

    const val KEY_USER = "user_json"

    const val KEY_PERMISSIONS = "permissions_json"
}

/*
 * Tests of the mine tab inside MainActivity, the sound switch, logout, and the server address
 * check in SettingsActivity. The mineTab helper logs in and makes the stub update source report
 * the app's own version code, so no update is offered. It then builds MainActivity, opens the mine
 * tab and waits for the fragment's view. Because UpdateApi.versionCode is shared by all tests, an
 * @After hook sets it back after each one.
 */
package com.selnera.voucherapp

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import voucherstub.UpdateApi

@RunWith(RobolectricTestRunner::class)
class MineSettingsTest : TestEnv() {

    /**
     * Puts the stub back to version code 86, one above the app's build 85 shown in the version
     * texts, so other tests again see a newer version.
     */
    @After
    fun resetUpdateSource() { UpdateApi.versionCode = 86 }

    /** Logs [user] in, opens the main screen and its mine tab; the update source says "latest". */
    private fun mineTab(user: String, pwd: String): Pair<MainActivity, View> {
        login(user, pwd)
        // An equal version code means the update check finds nothing newer.
        UpdateApi.versionCode = BuildConfig.VERSION_CODE
        // Points the update check at the stub server's version file on its current port.
        SessionManager.setUpdateUrl("http://127.0.0.1:${server.port()}/voucher/app/version.json")
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<View>(R.id.tabMine).performClick()
        waitFor("mine tab") { act.supportFragmentManager.findFragmentByTag("mine")?.view != null }
        // requireView() cannot throw here because waitFor above already saw the view.
        return act to act.supportFragmentManager.findFragmentByTag("mine")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun mineTabShowsIdentityCountsAndEntriesByRole() {
        // The third argument true stores both redemptions as synced, so today and total read 2 and
        // unsynced reads 0.
        RedeemLogDb(app).apply { insertRedeem("A1", "voucher", true); insertRedeem("A2", "voucher", true) }
        val (_, admin) = mineTab("admin", "admin123")
        assertEquals("平台管理员", admin.text(R.id.tvClerk))
        assertEquals("超级管理员", admin.text(R.id.tvRole))
        assertEquals("平台 · 全部门店", admin.text(R.id.tvStore))
        assertEquals("2", admin.text(R.id.tvTodayCount))
        assertEquals("2", admin.text(R.id.tvTotalCount))
        assertEquals("0", admin.text(R.id.tvUnsynced))
        assertEquals("版本 1.6.5 (85)", admin.text(R.id.tvVersion))
        for (id in listOf(R.id.cardBizActions, R.id.cardStoreGroup, R.id.cardTeamGroup, R.id.cardUserManage,
                R.id.btnRolePerm, R.id.btnPrintText, R.id.btnPrizePool, R.id.cardStallLocation)) {
            // The resource entry name is the assertion message, so a failure names the view that
            // was wrong.
            assertEquals(app.resources.getResourceEntryName(id), true, admin.shown(id))
        }

        // The second call logs in as staff and builds a new MainActivity in the same test.
        val (_, staff) = mineTab("staff1", "staff123")
        assertEquals("店员", staff.text(R.id.tvRole))
        // The role label is set at once, but the store name arrives later from the server, hence
        // waitFor.
        waitFor("store name") { staff.text(R.id.tvStore) == "一号店" }
        assertEquals(true, staff.shown(R.id.cardScanGroup))
        for (id in listOf(R.id.cardBizActions, R.id.cardStoreGroup, R.id.cardTeamGroup, R.id.btnRolePerm,
                R.id.btnPrintText, R.id.btnPrizePool, R.id.cardStallLocation, R.id.btnMyCommission)) {
            // Every admin entry is hidden for staff, and so is the commission entry.
            assertEquals(app.resources.getResourceEntryName(id), false, staff.shown(id))
        }

        // a promoter (promoter/me answers with data) gets "my commission"
        val (_, promoter) = mineTab("promo1", "promo123")
        // The commission entry appears only after that reply, so it is polled for.
        waitFor("commission entry") { promoter.shown(R.id.btnMyCommission) }
    }

    @Test
    fun soundSwitchPersistsAndLogoutReturnsToLogin() {
        val (act, mine) = mineTab("staff1", "staff123")
        val sw = mine.findViewById<CompoundButton>(R.id.swSound)
        // The switch starts on when the preference has never been written.
        assertEquals(true, sw.isChecked)
        sw.performClick()
        // The click writes false straight away, since it is read back with no wait.
        assertFalse(app.getSharedPreferences("employee_prefs", Context.MODE_PRIVATE).getBoolean("sound_enabled", true))
        val (act2, mine2) = mineTab("staff1", "staff123")
        // A newly built activity reads the stored false.
        assertFalse(mine2.findViewById<CompoundButton>(R.id.swSound).isChecked)

        mine2.findViewById<View>(R.id.btnLogout).performClick()
        // The logout confirmation is an androidx AlertDialog, unlike the platform dialogs used
        // elsewhere.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定要退出当前账号吗？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("login screen") { shadowOf(act2).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertNull(SessionManager.getToken())
        // Only the activity that logged out finishes; the earlier MainActivity is left running.
        assertTrue(act2.isFinishing && !act.isFinishing)
    }

    @Test
    fun settingsRefusesBadAddressesAndTheAppUsesTheSavedOne() {
        // The stub server's real port with a wrong path, so requests reach the server but miss the
        // API.
        val wrong = "http://127.0.0.1:${server.port()}/wrong/api/v1"
        SessionManager.setBaseUrl(wrong)
        // Dropping the cached client makes it use the wrong address just stored.
        ApiClient.reset()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun tryLogin() {
            login.findViewById<EditText>(R.id.etUser).setText("staff1")
            login.findViewById<EditText>(R.id.etPwd).setText("staff123")
            login.findViewById<View>(R.id.btnLogin).performClick()
        }
        tryLogin()
        // Any toast counts as the refusal, and no next activity may have started.
        waitFor("login refused") { lastToast() != null }
        assertNull(shadowOf(login).nextStartedActivity)

        val act = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val et = act.findViewById<EditText>(R.id.etBaseUrl)
        // The settings field shows the address currently stored.
        assertEquals(wrong, et.text.toString())
        assertEquals("当前版本：v1.6.5 (build 85)", act.findViewById<TextView>(R.id.tvVersion).text.toString())
        // Each bad input shows its own toast and leaves the stored address unchanged; an empty
        // field, text with no scheme and an ftp address are all refused.
        for ((input, msg) in listOf("" to "地址不能为空", "abc" to "请输入有效的 http/https 地址",
                "ftp://a.b/c" to "请输入有效的 http/https 地址")) {
            et.setText(input)
            act.findViewById<View>(R.id.btnSaveUrl).performClick()
            assertEquals(msg, lastToast())
            assertEquals(wrong, SessionManager.getBaseUrl())
        }
        et.setText(server.baseUrl())
        act.findViewById<View>(R.id.btnSaveUrl).performClick()
        assertEquals("服务器地址已保存", lastToast())

        // No ApiClient.reset() precedes this retry, so the login reaching the main screen shows
        // that saving in settings alone switched the address in use.
        tryLogin()
        waitFor("main screen") { shadowOf(login).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals("staff", SessionManager.getRole())

        act.findViewById<View>(R.id.btnLogout).performClick()
        // Logout from settings starts the login screen right away, with no confirmation dialog in
        // this path.
        val next = shadowOf(act).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // A new task: back on the login screen leads to no screen of the ended session.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertNull(SessionManager.getToken())
    }
}

/*
 * Robolectric tests of MainActivity that check which bottom tabs and which first page each role
 * gets, the two-press back exit, and the upload of an offline redemption once the stub ApiServer
 * is reachable again. Each test logs in through the inherited login helper, builds a fresh
 * MainActivity, then reads view visibility, toasts, the local RedeemLogDb and the stub server's
 * tables. The offline test depends on its order of steps: stop the server, create the activity,
 * restart the server, point SessionManager and ApiClient at the new address, log in again, then
 * pause and resume.
 */
package com.selnera.voucherapp

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import voucherstub.ApiServer
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : TestEnv() {

    /**
     * One boolean per id, in the order given, true only for View.VISIBLE (GONE and INVISIBLE both
     * read false), so a whole screen state compares as one list.
     */
    private fun shown(main: MainActivity, vararg ids: Int) =
        ids.map { main.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun tabsFollowRoleAndPermissions() {
        // Staff: all tabs, opens on the scan tab's home content.
        login("staff1", "staff123")
        var main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The order is scan, data and mine tabs, then the home content and the fragment container;
        // for staff the home content shows and the container is hidden.
        assertEquals(listOf(true, true, true, true, false), shown(main, R.id.tabScan, R.id.tabData, R.id.tabMine, R.id.contentHome, R.id.contentContainer))
        assertEquals("店员小王", main.findViewById<TextView>(R.id.tvUser).text.toString())
        assertEquals("角色：员工　数据范围：所属门店", main.findViewById<TextView>(R.id.tvRole).text.toString())
        main.findViewById<View>(R.id.tabMine).performClick()
        // Fragment transactions commit asynchronously, so the page is found by its tag "mine"
        // through waitFor before the visibility check.
        waitFor("mine page") { main.supportFragmentManager.findFragmentByTag("mine")?.isVisible == true }
        // Once a tab page is shown, the home content hides and the container takes its place.
        assertEquals(listOf(false, true), shown(main, R.id.contentHome, R.id.contentContainer))

        // Admin: all tabs, opens on the data tab.
        SessionManager.logout(); login("admin", "admin123")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // For admin the pattern is reversed from staff: the home content is hidden and the
        // container holds the data page at once.
        assertEquals(listOf(true, true, true, false, true), shown(main, R.id.tabScan, R.id.tabData, R.id.tabMine, R.id.contentHome, R.id.contentContainer))
        waitFor("data page") { main.supportFragmentManager.findFragmentByTag("data") is DataHubFragment }

        // Finance has no scan permission: no scan tab, opens on data.
        SessionManager.logout(); login("finance1", "finance123")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only the first entry differs from admin: the scan tab is not VISIBLE for finance.
        assertEquals(listOf(false, true, true, false, true), shown(main, R.id.tabScan, R.id.tabData, R.id.tabMine, R.id.contentHome, R.id.contentContainer))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        login("staff1", "staff123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("再按一次退出应用", lastToast())
        // After one press the activity shows the hint toast but keeps running.
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        // The second press comes straight after the first, with no clock advance, so it counts as
        // within the window and finishes the activity.
        assertTrue(main.isFinishing)
    }

    /** Waits for the background threads MainActivity started while [block] ran (plain `Thread {}`s). */
    private fun <T> joiningThreads(block: () -> T): T {
        // Snapshot of the threads alive before the block; only the new ones named "Thread-…" (the
        // default name of an unnamed java.lang.Thread) are joined, each for at most 10 seconds,
        // and threads with other names are not waited for.
        val before = Thread.getAllStackTraces().keys
        val r = block()
        (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }.forEach { it.join(10_000) }
        return r
    }

    @Test
    fun offlineRedeemReachesServerOnNextResume() {
        login("staff1", "staff123")
        val db = RedeemLogDb(app)
        // Seeds the offline code list with OLD0001 so that its later replacement can be observed.
        db.replaceOfflineCodes(listOf(OfflineCode("OLD0001", "voucher")))
        // Redeemed while the server cannot be reached: kept unsynced, the offline list kept.
        db.insertRedeem("DEMO2001", "voucher", false, "店员小王")
        // With the server stopped before setup, the resume sync cannot reach it: the record stays
        // unsynced (count 1) and OLD0001 stays in the list.
        server.stop()
        val ctl = joiningThreads { Robolectric.buildActivity(MainActivity::class.java).setup() }
        assertEquals(1, db.getUnsyncedCount())
        assertTrue(db.isOfflineCode("OLD0001").first)
        // The home counters (today / total / unsynced) come from the same log on every resume.
        val home = { listOf(R.id.tvHomeTodayCount, R.id.tvHomeTotalCount, R.id.tvHomeUnsyncedCount).map { ctl.get().findViewById<TextView>(it).text.toString() } }
        // Today, total and unsynced all read 1 because the log holds exactly one unsynced
        // redemption.
        assertEquals(listOf("1", "1", "1"), home())

        // The server is back: the next resume uploads the record and replaces the offline list.
        server = ApiServer.start(0, Path.of("stubs/server/seed.json"))
        SessionManager.setBaseUrl(server.baseUrl())
        ApiClient.reset()
        login("staff1", "staff123")
        // pause() then resume() runs the resume path again on the same activity, which starts the
        // sync.
        ctl.pause().resume()
        waitFor("sync") { db.getUnsyncedCount() == 0 }
        val v = server.db.table("vouchers").first { it["voucher_no"].asString == "DEMO2001" }
        assertEquals("redeemed", v["status"].asString)
        val log = server.db.table("redeem_logs").single { it["code"].asString == "DEMO2001" }
        // The uploaded log row carries source "offline" plus the store id S1 and user id U3 that
        // the server links to staff1.
        assertEquals(listOf("offline", "S1", "U3"), listOf("source", "store_id", "user_id").map { log[it].asString })
        // The offline list is replaced, not merged: OLD0001 is gone and the server's codes of
        // three types come in, while the now redeemed DEMO2001 is absent.
        waitFor("offline list") { !db.isOfflineCode("OLD0001").first }
        assertEquals(Pair(true, "voucher"), db.isOfflineCode("DEMO2002"))
        assertEquals(Pair(true, "lottery"), db.isOfflineCode("LOT0001"))
        assertEquals(Pair(true, "gift"), db.isOfflineCode("GIFT0001"))
        assertFalse(db.isOfflineCode("DEMO2001").first)
        joiningThreads { ctl.pause().resume() }
        // Today and total still count the one redemption; only the unsynced count drops to 0.
        assertEquals(listOf("1", "1", "0"), home())
    }
}

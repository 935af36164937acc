/*
 * Checks two screens that show web pages in a WebView. The draw board's URL depends on the
 * logged-in user: a store user gets `?store=` with their store id, a user without a store gets the
 * bare board. The inventory page's system back steps through the WebView history, while its own
 * back button finishes the screen at once.
 */
package com.selnera.voucherapp

import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest : TestEnv() {

    /**
     * The board address both assertions build on; only the query part differs.
     */
    private val board = "https://draw-board.example/voucher/draw-board.html"

    @Test
    fun drawBoardLoadsTheBoardOfTheUsersStore() {
        // A staff user of store S1 opens it from the mine tab's card.
        login("staff1", "staff123")
        // The draw board card is reached through the mine tab, and it is clicked only once it is
        // shown.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabMine).performClick()
        waitFor("mine page") { main.findViewById<View>(R.id.cardDrawBoard)?.isShown == true }
        main.findViewById<View>(R.id.cardDrawBoard).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DrawBoardActivity::class.java.name, intent.component?.className)
        val act = Robolectric.buildActivity(DrawBoardActivity::class.java, intent).setup().get()
        // Store `S1` of `staff1` is added as the `store` query parameter.
        assertEquals("$board?store=S1", shadowOf(act.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        act.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(act.isFinishing)

        // A user without a store gets the whole board.
        SessionManager.logout(); login("admin", "admin123")
        // After switching to admin, the screen is built without an intent and loads the board with
        // no query.
        val all = Robolectric.buildActivity(DrawBoardActivity::class.java).setup().get()
        assertEquals(board, shadowOf(all.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun inventoryPageLoadsAndBackStepsThroughItsHistory() {
        // No login is done here; the page address does not depend on the user.
        val act = Robolectric.buildActivity(InventoryWebActivity::class.java).setup().get()
        val web = shadowOf(act.findViewById<WebView>(R.id.webView))
        assertEquals("https://app.example/voucher/erp", web.lastLoadedUrl)
        // A link followed inside the page: back returns to the page, then the button leaves.
        web.pushEntryToHistory("https://app.example/voucher/erp")
        web.pushEntryToHistory("https://app.example/voucher/erp/stock")
        // With two history entries, system back calls `goBack` once and keeps the screen open.
        @Suppress("DEPRECATION") act.onBackPressed()
        assertFalse(act.isFinishing)
        assertEquals(1, web.goBackInvocations)
        // The on-screen back button finishes the screen even though history remains.
        act.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(act.isFinishing)
    }
}

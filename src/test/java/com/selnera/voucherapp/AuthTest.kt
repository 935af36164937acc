/*
 * Robolectric tests of the login flow against the TestEnv server. Each seeded account is checked
 * for the User and Permissions it receives. Bad credentials, blank fields and an unreachable
 * server are each shown to keep the login screen. A session ended on the server is shown to send
 * MainActivity back to login with a tip. loginScreen drives LoginActivity's fields and button, and
 * the outcome is read from the last toast and from SessionManager.
 */
package com.selnera.voucherapp

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthTest : TestEnv() {

    /**
     * setup runs the activity through create, start and resume before the fields are filled. The
     * method returns right after the click, so callers must wait for whatever the click triggers.
     */
    private fun loginScreen(user: String, pwd: String, intent: Intent? = null): LoginActivity {
        val act = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        act.findViewById<EditText>(R.id.etUser).setText(user)
        act.findViewById<EditText>(R.id.etPwd).setText(pwd)
        act.findViewById<TextView>(R.id.btnLogin).performClick()
        return act
    }

    @Test
    fun eachSeededRoleGetsItsUserAndPermissions() {
        // The other cases name a single argument, so each relies on the Permissions constructor
        // defaults for the remaining six flags.
        val all = Permissions(true, true, true, true, true, true, true)
        val cases = listOf(
            Triple("admin" to "admin123", User("U1", "admin", "平台管理员", "admin", null), all),
            Triple("partner1" to "partner123", User("P1", "partner1", "合伙人甲", "partner", "S1"), all),
            Triple("finance1" to "finance123", User("U2", "finance1", "财务小林", "finance", "S1"), Permissions(scan = false)),
            Triple("staff1" to "staff123", User("U3", "staff1", "店员小王", "staff", "S1"), Permissions(scan_product = true)),
            Triple("sub1" to "sub123", User("U5", "sub1", "子商户老周", "submerchant", "S3"), Permissions(scan_product = true)),
        )
        for ((login, user, perms) in cases) {
            // Ends the previous case's session so each login starts from a logged-out state.
            SessionManager.logout()
            val act = loginScreen(login.first, login.second)
            // A successful login finishes LoginActivity, so isFinishing signals that the request
            // has completed.
            waitFor("${login.first} logged in") { act.isFinishing }
            assertEquals("登录成功", lastToast())
            assertEquals(user, SessionManager.getUser())
            assertEquals(perms, SessionManager.getPermissions())
        }
    }

    @Test
    fun loginErrorsStayOnTheLoginScreen() {
        // Wrong password: the server's message, no session, the button usable again.
        var act = loginScreen("staff1", "wrong")
        waitFor("refusal") { lastToast() != null }
        assertEquals("账号或密码错误", lastToast())
        assertFalse(act.isFinishing || SessionManager.isLoggedIn())
        val btn = act.findViewById<TextView>(R.id.btnLogin)
        assertTrue(btn.isEnabled)
        // After a refusal the button must be re-enabled and carry its idle label again.
        assertEquals("登 录", btn.text.toString())

        // An empty (or blank) field is caught before any request.
        for ((u, p) in listOf("staff1" to "", "   " to "staff123")) {
            act = loginScreen(u, p)
            // No waitFor is needed here, because blank input is rejected before any request and
            // the toast appears at once.
            assertEquals("请输入账号和密码", lastToast())
            assertTrue(act.findViewById<TextView>(R.id.btnLogin).isEnabled)
        }

        // Server down: the network error.
        server.stop()
        act = loginScreen("staff1", "staff123")
        waitFor("network error") { lastToast()!!.startsWith("网络错误：") }
        assertFalse(act.isFinishing || SessionManager.isLoggedIn())
    }

    @Test
    fun staleTokenLandsBackOnLogin() {
        login("staff1", "staff123")
        val token = SessionManager.getToken()
        // Invalidates the token only on the server, while the client still holds it.
        server.db.logout(token) // the server ends the session
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var next: Intent? = null
        waitFor("login screen") {
            // nextStartedActivity takes each started intent off the queue, so any intent for
            // another screen is skipped on later polls.
            next = shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == LoginActivity::class.java.name }
            next != null
        }
        assertFalse(SessionManager.isLoggedIn())
        // FLAG_ACTIVITY_CLEAR_TASK drops MainActivity from the task, so going back cannot return
        // to it.
        assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val act = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertFalse(act.isFinishing)
        // The intent built by MainActivity makes LoginActivity show the expired-session tip,
        // followed by a server line.
        assertTrue(act.findViewById<TextView>(R.id.tvServerTip).text.startsWith("登录已过期，请重新登录\n服务器："))
    }
}

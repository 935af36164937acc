package com.selnera.voucherapp

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : TestEnv() {

    private fun fill(act: LoginActivity, user: String, pwd: String) {
        act.findViewById<android.widget.EditText>(R.id.etUser).setText(user)
        act.findViewById<android.widget.EditText>(R.id.etPwd).setText(pwd)
        act.findViewById<android.view.View>(R.id.btnLogin).performClick()
    }

    @Test
    fun logsInAndOpensMain() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fill(act, "staff1", "staff123")
        waitFor("main screen") { shadowOf(act).nextStartedActivity?.also { assertEquals(MainActivity::class.java.name, it.component?.className) } != null }
        assertEquals("staff", SessionManager.getUser()?.role)
        assertNotNull(SessionManager.getToken())
    }
}

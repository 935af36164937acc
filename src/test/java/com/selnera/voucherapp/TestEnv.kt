package com.selnera.voucherapp

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import voucherstub.ApiServer
import java.nio.file.Path

/**
 * Base of the app's tests: a fresh API server stand-in (stubs/server) on a free port of 127.0.0.1 for
 * every test, the app pointed at it through its own base-URL setting, and no session.
 */
abstract class TestEnv {
    lateinit var server: ApiServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ApiServer.start(0, Path.of("stubs/server/seed.json"))
        // SessionManager keeps the first Application it is given; each Robolectric test has its own.
        SessionManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        SessionManager::class.java.getDeclaredField("lastForceLogoutAt").apply { isAccessible = true }.setLong(null, 0L)
        SessionManager.init(app)
        SessionManager.logout()
        SessionManager.setBaseUrl(server.baseUrl())
        ApiClient.reset()
    }

    @After
    fun stopServer() = server.stop()

    /** Logs in through the API, as LoginActivity does, and stores the session. */
    fun login(user: String, password: String) {
        val d = ApiClient.get().login(LoginRequest(user, password)).execute().body()!!.data!!
        SessionManager.setToken(d.token)
        SessionManager.setUser(d.user)
        SessionManager.setPermissions(d.permissions)
        ApiClient.reset()
    }

    /** Runs the main looper until [done] holds (network answers arrive on it), or fails after 10 s. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Waits until no request of the app's API client is in flight, then runs the answers they posted. */
    fun settle() {
        val retrofit = ApiClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(null) as Retrofit
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher
        waitFor("requests") { dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}

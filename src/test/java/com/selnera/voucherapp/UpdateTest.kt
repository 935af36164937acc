/*
 * Tests the app's self-update against the version.json and package served by the per-test API
 * server. The static UpdateApi fields set what that server answers: the version code, the
 * announced hash, whether the update is forced and where each download breaks off. An @After
 * resets them, and a @Before empties FileProvider's static root cache. The settings helper saves
 * the update address, checks for an update and accepts the offer, leaving each test to wait for
 * the status or the installer intent. One test checks from the mine tab instead.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import voucherstub.UpdateApi

@RunWith(RobolectricTestRunner::class)
class UpdateTest : TestEnv() {

    /** FileProvider caches its roots statically, and each Robolectric test has its own files dir. */
    @Before
    fun clearFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * The fields are static, so without this reset a changed value would carry into later tests in
     * the same JVM.
     */
    @After
    fun resetUpdateSource() {
        UpdateApi.versionCode = 86
        UpdateApi.sha256Override = null
        UpdateApi.force = false
        UpdateApi.dropAfter = 0
    }

    /** Settings: saves the stand-in's version.json as the update address, taps "check update", accepts the offer. */
    private fun checkAndAcceptFromSettings(): SettingsActivity {
        // Reports that the app may request package installs, so a check of that permission in the
        // install path passes.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val act = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Builds the address from the port this test's server got.
        act.findViewById<EditText>(R.id.etUpdateUrl).setText("http://127.0.0.1:${server.port()}/voucher/app/version.json")
        act.findViewById<View>(R.id.btnSaveUpdateUrl).performClick()
        assertEquals("更新地址已保存", lastToast())
        act.findViewById<View>(R.id.btnCheckUpdate).performClick()
        waitFor("update offer") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("版本更新", shadowOf(offer).title.toString())
        assertTrue(shadowOf(offer).message.toString().startsWith("发现新版本 v1.6.6"))
        // A forced update offers no "later".
        assertEquals(if (UpdateApi.force) View.GONE else View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // Accepting starts the download. The helper returns without waiting, so callers wait on
        // the status text or the started installer.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return act
    }

    private fun status(act: SettingsActivity) = act.findViewById<TextView>(R.id.tvStatus).text.toString()

    @Test
    fun newerVersionIsDownloadedVerifiedAndHandedToInstaller() {
        UpdateApi.force = true
        val act = checkAndAcceptFromSettings()
        var started: Intent? = null
        // nextStartedActivity is consumed as it is read, so the loop keeps the first non-null
        // intent in started.
        waitFor("installer") { started = shadowOf(act).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started!!.action)
        assertEquals("application/vnd.android.package-archive", started!!.type)
        // The package is handed over as a FileProvider URI under downloads/update.apk. The cleared
        // root cache lets this test's files dir back it.
        assertEquals("content://com.selnera.voucherapp.fileprovider/downloads/update.apk", started!!.data.toString())
        assertEquals("已开始安装，请按系统提示完成", status(act))
    }

    @Test
    fun droppedDownloadResumesOnRetry() {
        // Every answer breaks off after 12000 bytes: three attempts keep 36000, the retry goes on from there.
        UpdateApi.dropAfter = 12_000
        val act = checkAndAcceptFromSettings()
        waitFor("interrupted") { status(act).startsWith("下载中断") }
        // The positive button on the interruption dialog retries. The retry goes on from the kept
        // bytes and reaches the installer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var started: Intent? = null
        waitFor("installer") { started = shadowOf(act).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started!!.action)
    }

    @Test
    fun sameVersionIsLatestAndBadHashIsRefused() {
        // from the mine tab: the same versionCode is "already the latest"
        UpdateApi.versionCode = BuildConfig.VERSION_CODE
        login("staff1", "staff123")
        SessionManager.setUpdateUrl("http://127.0.0.1:${server.port()}/voucher/app/version.json")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabMine).performClick()
        // Waits until the mine fragment, found by its tag, has a view whose check button can be
        // pressed.
        waitFor("mine tab") { main.supportFragmentManager.findFragmentByTag("mine")?.view != null }
        main.supportFragmentManager.findFragmentByTag("mine")!!.requireView().findViewById<View>(R.id.btnCheckUpdate).performClick()
        waitFor("result dialog") { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        val d = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("已是最新版本（v1.6.5）", d.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // from settings: a package whose SHA-256 differs from version.json's is not installed
        UpdateApi.versionCode = 86
        // Replaces the hash that version.json announces, so the downloaded package is checked
        // against this value.
        UpdateApi.sha256Override = "0".repeat(64)
        val act = checkAndAcceptFromSettings()
        waitFor("failure") { status(act).startsWith("安装包校验失败") }
        val fail = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("更新未完成", shadowOf(fail).title.toString())
        // No installer was started, and the check button is enabled again for another attempt.
        assertNull(shadowOf(act).nextStartedActivity)
        assertTrue(act.findViewById<View>(R.id.btnCheckUpdate).isEnabled)
    }
}

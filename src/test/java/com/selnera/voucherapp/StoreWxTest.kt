/*
 * Drives StoreWxActivity under Robolectric for the store WeChat codes, logging in as a partner or
 * a staff user of store S1. Uploads go through an ACTION_GET_CONTENT pick, answered with a PNG
 * registered on the shadow content resolver. Gallery saves are captured by an output stream
 * registered for the first MediaStore insert. Each test checks both the screen and the server's S1
 * store row, read afresh after the app writes. The same activity instance survives re-logins, so
 * requests use whichever session was stored last.
 */
package com.selnera.voucherapp

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The store WeChat codes (StoreWxActivity). */
@RunWith(RobolectricTestRunner::class)
class StoreWxTest : TestEnv() {

    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Counts as an image only when the view is visible and holds a BitmapDrawable with a bitmap.
     * Any other drawable type counts as none.
     */
    private fun Activity.hasImage(id: Int) =
        shows(id) && (findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap != null

    /**
     * Reads store S1 from the server database on each call, so it reflects what the app wrote.
     */
    private fun s1() = server.db.byId("stores", "S1")

    @Test
    fun partnerUploadsGroupCodeStaffSeesItPartnerDeletesIt() {
        login("partner1", "partner123")
        val act = Robolectric.buildActivity(StoreWxActivity::class.java).setup().get()
        waitFor("edit buttons") { act.shows(R.id.opGroup) }
        assertTrue(act.shows(R.id.tvGroupEmpty))

        // The image picker answers with a PNG made here.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The URI is arbitrary: the shadow resolver serves the registered PNG bytes when the app
        // opens it.
        val uri = Uri.parse("content://picker/qr.png")
        shadowOf(act.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        act.findViewById<View>(R.id.btnGroupUp).performClick()
        // Takes the picker intent the button started, then answers it with RESULT_OK and the URI
        // as the chosen content.
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("group code shown") { act.hasImage(R.id.ivGroup) && act.shows(R.id.btnGroupDel) }
        assertEquals("微信群码已更新", lastToast())
        assertEquals(View.GONE, act.findViewById<View>(R.id.tvGroupEmpty).visibility)
        // The upload left a group_url on the server's store row.
        assertNotNull(s1()!!.get("group_url"))

        act.findViewById<View>(R.id.ivGroup).performClick()
        // Clicking the image opens a full-size dialog, which is dismissed before the gallery step.
        val full = ShadowDialog.getLatestDialog()
        assertTrue(full.isShowing)
        full.dismiss()
        // The gallery: the first image inserted into MediaStore is written here.
        val gallery = ByteArrayOutputStream()
        // With the id counter at 0, the first insert gets the URI ending in 1, where the gallery
        // stream is bound.
        shadowOf(act.contentResolver).setNextDatabaseIdForInserts(0)
        shadowOf(act.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
        act.findViewById<View>(R.id.ivGroup).performLongClick()
        // lastToast is also the failure message, so a wrong toast shows its text.
        assertTrue(lastToast(), lastToast()!!.startsWith("已保存到相册"))
        assertTrue(gallery.size() > 0)

        // A staff user of the store sees the code, without upload or delete.
        login("staff1", "staff123")
        // login replaced the stored session, so an activity built now loads as staff.
        val staff = Robolectric.buildActivity(StoreWxActivity::class.java).setup().get()
        waitFor("staff sees code") { staff.hasImage(R.id.ivGroup) }
        assertEquals(View.GONE, staff.findViewById<View>(R.id.opGroup).visibility)

        // The confirm dialog's labels are hidden in the code: its button is driven directly.
        login("partner1", "partner123")
        // The partner's earlier activity is reused. After logging back in, its delete request
        // carries the partner session.
        act.findViewById<View>(R.id.btnGroupDel).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("empty again") { act.shows(R.id.tvGroupEmpty) && !act.shows(R.id.ivGroup) }
        assertEquals("这家店还没配置微信群码\n请联系你的合伙人上传", act.findViewById<TextView>(R.id.tvGroupEmpty).text.toString())
        // Deleting removed group_url from the server's row.
        assertNull(s1()!!.get("group_url"))
    }

    @Test
    fun staffHasNoEditButtonsAndAFailedImageFetchShowsTheEmptyText() {
        // Points personal_url at an upload path whose fetch the test expects to fail.
        s1()!!.addProperty("personal_url", "/voucher/uploads/wx/S1_personal_gone.png")
        login("staff1", "staff123")
        val act = Robolectric.buildActivity(StoreWxActivity::class.java).setup().get()
        // A failed fetch leaves the image hidden and shows the empty text instead.
        waitFor("fetch failed") { act.shows(R.id.tvPersonalEmpty) && !act.shows(R.id.ivPersonal) }
        assertEquals("这家店还没配置个人微信码\n请联系你的合伙人上传", act.findViewById<TextView>(R.id.tvPersonalEmpty).text.toString())
        assertEquals(View.GONE, act.findViewById<View>(R.id.opPersonal).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.opGroup).visibility)
        // The edit hint stays visible for staff, whose edit button rows are both gone.
        assertTrue(act.shows(R.id.tvEditHint))
    }
}

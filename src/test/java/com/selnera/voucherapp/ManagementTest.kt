/*
 * Admin-side Robolectric tests that drive the store list, the user list, the role permission
 * matrix and the stall location screen against the stub server, then check both the UI and the
 * rows in server.db. The row helper forces a layout so list rows exist as child views and finds
 * one by its name text. The dialog helper takes the latest platform AlertDialog, and save presses
 * its positive button and waits for the expected toast. Each test follows one record through
 * create, edit, state change and delete, reusing the same activity, so every step depends on the
 * one before it.
 */
package com.selnera.voucherapp

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** Stores, staff, role permissions and stall location, as admin. */
@RunWith(RobolectricTestRunner::class)
class ManagementTest : TestEnv() {

    /** The list row whose R.id.tvName reads [name], or null. */
    private fun row(act: Activity, name: String): View? {
        val rv = act.findViewById<RecyclerView>(R.id.recycler)
        // A RecyclerView only holds child views for rows that fit its laid-out area; measuring and
        // laying it out by hand at 1080×20000 makes every row of these short lists a child, and a
        // row lying beyond that height would not be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        // Returns null when no row matches, so waitFor can poll for a row to appear or to
        // disappear.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvName).text.toString() == name }
    }

    /**
     * The latest dialog shown is the form or confirmation just opened by the preceding click.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun AlertDialog.set(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Save does not check that the dialog closed; callers assert isShowing themselves when
     * validation should keep the form open.
     */
    private fun save(d: AlertDialog, toast: String) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor(toast) { lastToast() == toast }
    }

    /**
     * Reads the server's stores table by name; it gives null once the store is deleted, which is
     * what the test asserts at its end.
     */
    private fun store(name: String) = server.db.table("stores").firstOrNull { it.get("name").asString == name }

    @Test
    fun storeIsCreatedEditedDisabledAndDeleted() {
        login("admin", "admin123")
        val act = Robolectric.buildActivity(StoreActivity::class.java).setup().get()
        waitFor("stores") { row(act, "一号店") != null }

        act.findViewById<View>(R.id.fabAdd).performClick()
        val form = dialog()
        // An empty name is refused with a toast, and the next line shows the dialog stays open so
        // the same form can be filled and saved again.
        save(form, "门店名称不能为空")
        assertTrue(form.isShowing)
        form.set(R.id.etName, "四号店")
        form.set(R.id.etAddress, "北山路4号")
        save(form, "门店已创建")
        waitFor("new row") { row(act, "四号店") != null }
        assertEquals("北山路4号", store("四号店")!!.get("address").asString)

        row(act, "四号店")!!.findViewById<View>(R.id.btnEdit).performClick()
        val edit = dialog()
        // The edit dialog opens prefilled with the row's current name.
        assertEquals("四号店", edit.findViewById<EditText>(R.id.etName).text.toString())
        edit.set(R.id.etName, "四号店新址")
        save(edit, "已保存")
        waitFor("renamed row") { row(act, "四号店新址") != null }

        row(act, "四号店新址")!!.findViewById<View>(R.id.btnToggle).performClick()
        waitFor("disabled") { row(act, "四号店新址")?.findViewById<TextView>(R.id.tvStatus)?.text == "○ 已停业" }
        // The toggle sets the server status to 0 while the row shows the closed label.
        assertEquals(0, store("四号店新址")!!.get("status").asInt)

        row(act, "四号店新址")!!.findViewById<View>(R.id.btnDelete).performClick()
        // Delete asks for confirmation first; its positive button confirms.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both conditions are needed: the toast alone can arrive before the list reloads without
        // the row.
        waitFor("deleted") { lastToast() == "已删除" && row(act, "四号店新址") == null }
        assertNull(store("四号店新址"))
    }

    @Test
    fun staffUserIsCreatedLogsInIsEditedAndDeleted() {
        login("admin", "admin123")
        val act = Robolectric.buildActivity(UserManagementActivity::class.java).setup().get()
        waitFor("users") { row(act, "staff1") != null }

        act.findViewById<View>(R.id.fabAdd).performClick()
        val form = dialog()
        form.set(R.id.etUsername, "staff1")
        form.set(R.id.etPassword, "new123")
        // Spinner index 3 selects the staff role, as the row label and the login's role "staff"
        // confirm below.
        form.findViewById<Spinner>(R.id.spRole).setSelection(3)
        // The duplicate username staff1 is refused and the form stays open; only the username is
        // then changed, so the other fields carry over.
        save(form, "账号 staff1 已存在")
        assertTrue(form.isShowing)
        form.set(R.id.etUsername, "staff9")
        form.set(R.id.etRealName, "新店员")
        save(form, "创建成功")
        waitFor("new row") { row(act, "staff9") != null }
        assertEquals("员工 · 新店员", row(act, "staff9")!!.findViewById<TextView>(R.id.tvRole).text.toString())

        // Logs in directly through ApiClient with the new credentials; code 200 and role "staff"
        // show the account works on the server, not only in the list.
        val d = ApiClient.get().login(LoginRequest("staff9", "new123")).execute().body()!!
        assertEquals(200, d.code)
        assertEquals("staff", d.data!!.user!!.role)

        row(act, "staff9")!!.findViewById<View>(R.id.btnEdit).performClick()
        val edit = dialog()
        edit.set(R.id.etRealName, "老店员")
        // Index 1 of the active spinner disables the account, which the row shows as the disabled
        // status.
        edit.findViewById<Spinner>(R.id.spActive).setSelection(1)
        save(edit, "已保存")
        waitFor("edited row") { row(act, "staff9")?.findViewById<TextView>(R.id.tvStatus)?.text == "○ 禁用" }
        assertEquals("员工 · 老店员", row(act, "staff9")!!.findViewById<TextView>(R.id.tvRole).text.toString())

        row(act, "staff9")!!.findViewById<View>(R.id.btnDelete).performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { lastToast() == "已删除" && row(act, "staff9") == null }
        assertTrue(server.db.table("users").none { it.get("username").asString == "staff9" })

        // A role the form does not offer (a sub-merchant) is kept when only the phone changes.
        row(act, "sub1")!!.findViewById<View>(R.id.btnEdit).performClick()
        dialog().set(R.id.etPhone, "13900000009")
        // dialog() returns the same latest dialog as on the line above, the sub1 edit form.
        save(dialog(), "已保存")
        val sub = server.db.byId("users", "U5")
        // U5 is the server row for sub1; its role is still "submerchant" even though the form's
        // role spinner does not list that role.
        assertEquals("13900000009" to "submerchant", sub.get("phone").asString to sub.get("role").asString)
    }

    /** The card whose title starts with [label]: its title and its feature label to switch pairs. */
    private fun card(act: Activity, label: String): Pair<String, Map<String, SwitchMaterial>>? {
        val container = act.findViewById<LinearLayout>(R.id.container)
        for (i in 0 until container.childCount) {
            // Each card is a LinearLayout with its title TextView first, then one LinearLayout per
            // feature holding a label TextView and a SwitchMaterial; a different layout fails with
            // a ClassCastException.
            val c = container.getChildAt(i) as LinearLayout
            val title = (c.getChildAt(0) as TextView).text.toString()
            // Prefix matching lets a title with an added note, such as the admin card's lock note,
            // still match its role label.
            if (!title.startsWith(label)) continue
            val rows = (1 until c.childCount).map { c.getChildAt(it) as LinearLayout }
            return title to rows.associate { (it.getChildAt(0) as TextView).text.toString() to it.getChildAt(1) as SwitchMaterial }
        }
        return null
    }

    @Test
    fun staffPermissionTurnedOffHidesEntryAtNextLogin() {
        login("admin", "admin123")
        val act = Robolectric.buildActivity(RolePermissionActivity::class.java).setup().get()
        waitFor("matrix") { card(act, "员工") != null }

        // A locked row shows as such and cannot be switched.
        val (adminTitle, adminSwitches) = card(act, "超级管理员")!!
        assertEquals("超级管理员（锁定 · 始终全开）", adminTitle)
        // Every switch on the locked admin card is checked and disabled.
        assertTrue(adminSwitches.values.all { it.isChecked && !it.isEnabled })

        // getValue throws if the staff card has no row with this label.
        val scan = card(act, "员工")!!.second.getValue("扫码核销")
        assertTrue(scan.isChecked && scan.isEnabled)
        scan.performClick()
        act.findViewById<View>(R.id.btnSave).performClick()
        // A successful save both shows the toast and closes the screen.
        waitFor("saved") { lastToast() == "已保存" && act.isFinishing }

        login("staff1", "staff123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The new staff login reads the changed permissions: the scan tab is GONE while the data
        // tab stays visible.
        assertEquals(View.GONE, main.findViewById<View>(R.id.tabScan).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tabData).visibility)
    }

    @Test
    fun stallAddressSavesAndShowsUpdateTime() {
        login("admin", "admin123")
        var act = Robolectric.buildActivity(StallLocationActivity::class.java).setup().get()
        // The lambda reads act each time it runs, so after act is reassigned below it reads the
        // reopened screen.
        val updated = { act.findViewById<TextView>(R.id.tvUpdated).text.toString() }
        waitFor("current") { updated().isNotEmpty() }
        // With no address stored yet, the screen shows the not-yet-set hint.
        assertEquals("尚未设置门店地址，保存后客户即可看到", updated())

        act.findViewById<EditText>(R.id.etAddress).setText("农贸市场东门 12 号")
        act.findViewById<View>(R.id.btnSave).performClick()
        waitFor("saved") { lastToast() == "门店地址已更新，客户端实时可见" }
        // The message argument shows the actual text on failure; the pattern requires a yyyy-MM-dd
        // HH:mm:ss time after the just-saved prefix.
        assertTrue(updated(), updated().matches(Regex("已保存 · 上次更新：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        act = Robolectric.buildActivity(StallLocationActivity::class.java).setup().get()
        waitFor("reloaded") { updated().startsWith("上次更新：") }
        // A fresh screen loads from the server, so the prefix changes and the editor's name
        // follows in full-width brackets.
        assertTrue(updated(), updated().matches(Regex("上次更新：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d（平台管理员）")))
        assertEquals("农贸市场东门 12 号", act.findViewById<EditText>(R.id.etAddress).text.toString())
        assertEquals("农贸市场东门 12 号", server.db.meta("stall_location").get("address").asString)
    }
}

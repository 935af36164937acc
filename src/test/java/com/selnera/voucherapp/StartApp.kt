package com.selnera.voucherapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here (README): the manifest's launcher activity that
 * carries the app's label (-Dactivity=NAME picks another launcher entry), with the base-URL setting set to -Dbase.url. Prints
 * the texts on the screen and saves a PNG of it (-Dpng, default target/screen.png). Not part of the
 * test run: surefire runs only classes named *Test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        SessionManager.init(app)
        System.getProperty("base.url")?.let { SessionManager.setBaseUrl(it) }
        val launchers = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
        val wanted = System.getProperty("activity")
        // The app's own entry is the one that carries the app's label rather than a screen's.
        val info = launchers.first {
            if (wanted != null) it.activityInfo.name.endsWith(wanted) else it.activityInfo.labelRes == 0 && it.activityInfo.nonLocalizedLabel == null
        }.activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        val activity = Robolectric.buildActivity(type).setup().get()
        println("== ${info.name}")
        val root = activity.window.decorView
        printTexts(root)
        val png = File(System.getProperty("png") ?: "target/screen.png")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen saved to ${png.absolutePath}")
    }

    private fun printTexts(v: View) {
        if (!v.isShown) return
        if (v is TextView) {
            val hint = if (v is EditText && v.text.isEmpty()) v.hint else null
            (v.text.takeIf { it.isNotEmpty() } ?: hint)?.let { println(if (hint != null) "[$it]" else "$it") }
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}

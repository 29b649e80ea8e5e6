package com.hello.pet.example

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): boots the program under Robolectric from its launcher activity,
 * follows each screen it opens (answering the privacy dialog of a first launch), prints the texts
 * the last screen shows and saves its screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: android.app.Activity? = null
        var opened = 0
        while (intent != null && opened++ < 10) {
            val type = Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java)
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("screen: ${type.name}")
            answerDialog()
            intent = shadowOf(app).nextStartedActivity
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the last screen settles, as one looks at it
        val root = activity!!.window.decorView
        texts(root).forEach { println("text: $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }

    /**
     * A dialog the screen shows (the launcher's privacy dialog) is printed and answered as the
     * system property hellopet.privacy says: agree (default), refuse, or ask (left open).
     */
    private fun answerDialog() {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        if (!dialog.isShowing) return
        texts(dialog.window!!.decorView).forEach { println("dialog: $it") }
        val button = when (System.getProperty("hellopet.privacy", "agree")) {
            "agree" -> DialogInterface.BUTTON_POSITIVE
            "refuse" -> DialogInterface.BUTTON_NEGATIVE
            else -> return
        }
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

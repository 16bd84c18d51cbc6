/*
 * Starts the app in Robolectric, outside the test suite, to show its first screen. main runs the
 * single run test through JUnitCore with preinstrumented jars off and exits with 0 on success or 1
 * on failure. run starts the game server, builds MainActivity, waits up to 15 s for the login
 * screen, prints every text in the unmerged semantics tree and saves a PNG of the window. NATIVE
 * graphics mode makes the view draw real pixels into the bitmap.
 */
package com.alvotia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the program: the stand-in server, then the app in Robolectric as Android would (the Application, then MainActivity). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Start {
    @get:Rule val ui = Stand.composeRule()

    @Test fun run() {
        println("Stand-in server: " + Stand.server.baseUrl)
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idles the main looper on each poll until the login button's text appears.
        ui.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); ui.onAllNodes(hasText("GİRİŞ YAP")).fetchSemanticsNodes().isNotEmpty() }
        ui.waitForIdle()
        // Depth-first: a node's own texts come before its children's, in screen-tree order.
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
        texts(ui.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  " + it) }
        // The path is relative to the working directory the program is run from.
        val png = File("target/start.png")
        val root = act.window.decorView
        // Draws the window's decor view at its laid-out size into an ARGB_8888 bitmap, then writes
        // it as a PNG at quality 100.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + png.absolutePath)
    }

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            // Set before the run, so Robolectric does not use its preinstrumented jars for this
            // run.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore().run(Request.method(Start::class.java, "run"))
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

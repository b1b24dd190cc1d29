/*
 * The start command (see README): starts the server stand-in and MainActivity under Robolectric,
 * prints the texts the first screen shows and writes target/start-screen.png. Surefire runs it only
 * when named: mvn -B -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.telmetix.stubs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        println("Server stand-in: " + StandIn.start().let { System.getProperty("telmetix.server") })
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName("com.telmetix.app.MainActivity") as Class<Activity>
        ActivityScenario.launch(main).use { scenario ->
            var texts = emptyList<String>()
            // The startup check runs on IO; the first screen is the one that follows SessionLoading.
            repeat(200) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                scenario.onActivity { texts = texts(it.window.decorView) }
                if (texts.isNotEmpty()) return@repeat
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            scenario.onActivity { activity ->
                texts(activity.window.decorView).forEach(::println)
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/start-screen.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: " + file.absolutePath)
            }
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it?.takeIf(String::isNotEmpty)) } +
            node.children.flatMap(::texts)
}

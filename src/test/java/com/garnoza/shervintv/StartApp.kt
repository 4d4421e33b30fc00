/*
 * Runs as a test but checks nothing: it serves the catalogue, starts MainActivity, waits for a
 * status text, prints every text on screen and saves a PNG of the decor view. NATIVE graphics mode
 * makes Robolectric render real pixels when view.draw runs.
 */
package com.garnoza.shervintv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start: serves the stub catalogue (-Dcatalogue=<data file>), launches MainActivity on a
 * 1080p TV screen, waits for the first refresh, prints the texts on screen and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() = startServer().use {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitFor { compose.screenTexts().any { "updated" in it || "saved catalogue" in it } }
            println("Screen texts:\n" + compose.screenTexts().joinToString("\n") { "  $it" })
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Throws when target/ is missing from the working directory. Otherwise each run
                // overwrites the file.
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Saved target/start.png")
        }
    }
}

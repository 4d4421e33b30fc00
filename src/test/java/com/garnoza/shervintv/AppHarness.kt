/*
 * Shared harness for the app's tests. startServer serves a catalogue data file on a loopback port
 * and writes its URL into the app's shared preferences. The ComposeTestRule extensions poll the UI
 * and flatten its texts. AppTest joins them: each instance starts its own server when it is
 * constructed, so the URL is stored before @Before launches MainActivity. launch then takes the
 * activity's MainViewModel and blocks until the refresh message appears, and stop closes the
 * activity before the server.
 */
package com.garnoza.shervintv

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import stubserver.CatalogueServer
import java.io.File

/** Starts the stub catalogue server on a free port and points the app's server setting at it. */
fun startServer(dataFile: String = System.getProperty("catalogue") ?: "stubs/catalogue-server/catalogue.json"): CatalogueServer {
    val server = CatalogueServer(File(dataFile))
    // commit() writes synchronously before returning, so the setting is stored before anything
    // created afterwards reads the preferences.
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("garnoza", Context.MODE_PRIVATE)
        .edit().putString("server_url", server.url).commit()
    return server
}

/**
 * Each poll first waits for Compose to go idle, so the effects of the last action are composed
 * before the condition is checked; after 15 000 ms waitUntil throws.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(15_000) { waitForIdle(); condition() }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Every text on screen, in drawing order. */
fun ComposeTestRule.screenTexts(): List<String> {
    // Depth first over the unmerged tree: a node's own Text values come before its children's, in
    // child order, and nodes without text add nothing.
    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
    return texts(onRoot(useUnmergedTree = true).fetchSemanticsNode())
}

/** MainActivity on a TV screen against the stub server, after its first refresh. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    protected val server = startServer()
    protected lateinit var scenario: ActivityScenario<MainActivity>
    protected lateinit var viewModel: MainViewModel

    @Before
    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
        // Every subclass test starts after this, so all of them depend on the first refresh of the
        // data file reporting eight titles, the same count CatalogueRepositoryTest expects.
        compose.waitForText("8 titles updated")
    }

    @After
    fun stop() {
        scenario.close()
        server.close()
    }

    /**
     * Reads the current list and throws NoSuchElementException when no loaded item has this id.
     */
    protected fun item(id: String) = viewModel.items.value.first { it.id == id }
}

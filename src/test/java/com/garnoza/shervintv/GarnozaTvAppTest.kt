/*
 * UI tests that drive the whole app through its composed screens. Each test starts from the
 * refreshed home screen that AppTest waits for. It moves on by clicking visible texts or by
 * sending D-pad key events to the window, then checks the texts on screen or the view model's
 * state. Every expected string comes from the stub catalogue data, so editing that file changes
 * these assertions.
 */
package com.garnoza.shervintv

import android.view.KeyEvent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.garnoza.shervintv.data.CatalogueRepository
import com.garnoza.shervintv.data.OnDemandProvider
import com.garnoza.shervintv.data.Season
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GarnozaTvAppTest : AppTest() {
    /**
     * onNodeWithText fails when no node or more than one node has the text, so only labels that
     * are unique on screen can be used as destinations.
     */
    private fun go(destination: String) = compose.onNodeWithText(destination).performClick()

    /**
     * Each key is sent as ACTION_DOWN only, with no ACTION_UP, and Compose settles before the next
     * key, so every key acts on the state the previous one left.
     */
    private fun press(vararg keys: Int) = keys.forEach { key ->
        scenario.onActivity { it.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)) }
        compose.waitForIdle()
    }

    @Test
    fun homeShowsTheHeroAndRailsAndLooksUpMissingLiveArtwork() {
        val texts = compose.screenTexts()
        // The five navigation labels come first and then the hero title, which relies on the
        // depth-first order of screenTexts.
        assertEquals(listOf("Home", "Shows", "Search", "My List", "Settings", "The Long Road"), texts.take(6))
        assertTrue(texts.containsAll(listOf("Play", "Details", "Films", "Silent Harbour")))
        // l2 is listed without a poster. The key path must bring it on screen, and the test passes
        // only once the view model's copy gains a poster URL within the 15 s limit.
        assertNull(item("l2").posterUrl)
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.waitFor { item("l2").posterUrl != null }
    }

    @Test
    fun showsFilterByCategory() {
        go("Shows")
        // The chip labels hold two spaces between name and count: 3 titles in all, 2 of them
        // Cooking.
        compose.waitForText("All  3")
        compose.onNodeWithText("Cooking  2").performClick()
        compose.waitForIdle()
        assertTrue(compose.screenTexts().containsAll(listOf("Kitchen Stories", "Spice Market")))
        compose.onAllNodesWithText("Laugh Hour").assertCountEquals(0)
    }

    @Test
    fun searchFindsTitlesAndSaysWhenNothingMatches() {
        go("Search")
        compose.onNodeWithText("Search titles").performTextInput("road")
        compose.waitForText("The Long Road")
        // performTextInput inserts into the existing text, so the query becomes "roadzzz", which
        // matches nothing.
        compose.onNodeWithText("Search titles").performTextInput("zzz")
        compose.waitForText("No titles found")
        compose.onAllNodesWithText("The Long Road").assertCountEquals(0)
    }

    @Test
    fun detailsToggleFavouritesThatMyListShows() {
        compose.onNodeWithText("Details").performClick()
        compose.waitForText("Add to My List")
        compose.onNodeWithText("Add to My List").performClick()
        compose.waitForText("Remove from My List")
        compose.onNodeWithText("Close").performClick()
        compose.waitForIdle()
        // After Close no toggle label is left in the semantics tree.
        compose.onAllNodesWithText("Remove from My List").assertCountEquals(0)
        go("My List")
        compose.waitForText("The Long Road")
        assertTrue("Films" in compose.screenTexts())
    }

    @Test
    fun detailsListSeasonsAndTheirEpisodes() {
        // Season 1 shows first, with episodes numbered 1 and 2. Clicking Season 2 replaces them
        // with its own episode 1.
        scenario.onActivity { viewModel.open(item("s1")) }
        compose.waitForText("Season 2")
        assertTrue(compose.screenTexts().containsAll(listOf("Tehran Nights", "1. Arrival", "2. The Rooftop")))
        compose.onNodeWithText("Season 2").performClick()
        compose.waitForText("1. Return")
        compose.onAllNodesWithText("1. Arrival").assertCountEquals(0)
        // A page id the stub server doesn't know gets a 404 "not found" answer. The error text
        // must then show and seasons must be emptied, not left holding s1's two seasons.
        scenario.onActivity { viewModel.open(item("h1").copy(pageUrl = "${server.url}/farsiplex/page/gone")) }
        compose.waitForText("Details are temporarily unavailable")
        compose.onAllNodesWithText("Season 2").assertCountEquals(0)
        assertEquals(emptyList<Season>(), viewModel.seasons.value)
    }

    @Test
    fun settingsChangeAndAreKept() {
        go("Settings")
        compose.onNodeWithText("Subtitles: On").performClick()
        compose.onNodeWithText("Play next episode: On").performClick()
        // Waits for any text containing "Last refresh", then Home must show Old Garden, a Classics
        // title.
        compose.onNodeWithText("Classics").performClick()
        compose.waitForText("Last refresh", substring = true)
        go("Home")
        compose.waitForText("Old Garden")
        // A second repository built on the same application context checks persistence: both
        // toggles, clicked from On, must read false, and the provider must read Classics.
        val restarted = CatalogueRepository(ApplicationProvider.getApplicationContext())
        assertEquals(listOf(false, false), listOf(restarted.subtitlesEnabled.value, restarted.autoplayNextEpisode.value))
        assertEquals(OnDemandProvider.CLASSICS, restarted.selectedProvider.value)
    }
}

/*
 * Playback tests. They find the GarnozaPlayerView in the activity's view tree, send it D-pad and
 * media keys, and compare the player's position with the view model's player state and watch
 * records. Because the media never advances by itself, positions change only through seeks, so
 * exact sums such as start + 10 000 can be asserted. Leaving goes through the back dispatcher and
 * waits until the view model's player is null, after which the saved records are read.
 */
package com.garnoza.shervintv

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The stub's A-law media has no decoder here, so playback stands still until a key moves it. */
class PlayerScreenTest : AppTest() {
    /**
     * Returns the first GarnozaPlayerView in a depth-first search, or null while none is attached.
     */
    private fun playerView(view: View): GarnozaPlayerView? = view as? GarnozaPlayerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { playerView(group.getChildAt(it)) } }

    /**
     * Runs action on the main thread until the view exists and action returns non-null. An action
     * that yields null keeps it polling until the 15 s timeout.
     */
    private fun <T> onPlayer(action: (GarnozaPlayerView) -> T): T {
        var result: T? = null
        compose.waitFor { scenario.onActivity { result = playerView(it.window.decorView)?.let(action) }; result != null }
        return result!!
    }

    /**
     * Keys are dispatched from the player view's root, so the focused view receives them. Only
     * ACTION_DOWN is sent.
     */
    private fun press(vararg keys: Int) = onPlayer { view -> keys.forEach { view.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)) } }

    /**
     * The stub serves media at provider/id/source index, so farsiplex/m1/0 is m1's first source.
     */
    private fun playing(url: String) = compose.waitFor { viewModel.player.value?.source?.url == "${server.url}/media/$url" }

    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitFor { viewModel.player.value == null }
    }

    @Test
    fun filmKeysSeekAndToggleAndLeavingSavesWhereThePlayResumes() {
        compose.onNodeWithText("Play").performClick()
        playing("farsiplex/m1/0")
        // The URL must reach the player's current media item, not only the view model.
        assertEquals("${server.url}/media/farsiplex/m1/0", onPlayer { it.player!!.currentMediaItem!!.localConfiguration!!.uri.toString() })
        press(KeyEvent.KEYCODE_MEDIA_PAUSE)
        val start = onPlayer { it.player!!.currentPosition }
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT)
        // Right then left nets +10 000 ms, a sum fixed by the seek steps the player view uses.
        assertEquals(start + 10_000, onPlayer { it.player!!.currentPosition })
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(onPlayer { it.player!!.playWhenReady })
        press(KeyEvent.KEYCODE_MEDIA_PAUSE)
        back()
        val record = viewModel.watchRecords.value.single()
        assertEquals("m1", record.playbackId)
        // The saved position may lie up to 1 000 ms past the paused position.
        assertTrue(record.positionMs - start - 10_000 in 0..1_000)
        assertFalse(record.completed)
        compose.onNodeWithText("Play").performClick()
        playing("farsiplex/m1/0")
        // The second Play resumes at the saved position, both in the view model's state and,
        // within a second, in the player.
        assertEquals(record.positionMs, viewModel.player.value!!.resumePositionMs)
        assertTrue(onPlayer { it.player!!.currentPosition } - record.positionMs in 0..1_000)
    }

    @Test
    fun seriesStartsAtItsFirstEpisodeAndTheNextFollowsWhileTheSettingIsOn() {
        // Subtitles are switched off first, so the test can check that the player disables the
        // text track type.
        scenario.onActivity { viewModel.setSubtitlesEnabled(false); viewModel.play(item("s1")) }
        playing("farsiplex/s1e1/0")
        assertTrue(onPlayer { C.TRACK_TYPE_TEXT in it.player!!.trackSelectionParameters.disabledTrackTypes })
        // Two rights end episode 1. With autoplay on, the view model moves to season 1 episode 2,
        // and the single watch record is marked completed.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
        playing("farsiplex/s1e2/0")
        assertEquals(1 to 2, viewModel.player.value!!.season to viewModel.player.value!!.episodeNumber)
        assertTrue(viewModel.watchRecords.value.single().completed)
        scenario.onActivity { viewModel.setAutoplayNextEpisode(false) }
        // With autoplay off, ending episode 2 the same way closes the player instead.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
        compose.waitFor { viewModel.player.value == null }
    }

    @Test
    fun anEpisodePlaysThatEpisode() {
        scenario.onActivity { viewModel.open(item("h1")) }
        compose.waitForText("2. Bread")
        compose.onNodeWithText("2. Bread").performClick()
        playing("farsiplex/h1e2/0")
        assertNull(viewModel.player.value!!.nextEpisode)
    }

    @Test
    fun liveChannelPlaysTheChosenSourceAndSavesNoProgress() {
        scenario.onActivity { viewModel.open(item("l1")) }
        compose.waitForText("2. Backup")
        compose.onNodeWithText("2. Backup").performClick()
        compose.onNodeWithText("Play").performClick()
        // Choosing the second source gives index 1 in the media URL.
        playing("satellite/l1/1")
        back()
        // Playing a live channel leaves no watch record.
        assertEquals(emptyList<Any>(), viewModel.watchRecords.value)
    }

    @Test
    fun aTitleWithNoSourceSaysSo() {
        scenario.onActivity { viewModel.play(item("m2")) }
        // m2's page lists no sources, as CatalogueRepositoryTest checks, so the no-source message
        // shows and no player state is set.
        compose.waitForText("برای این عنوان فعلاً منبع قابل پخشی پیدا نشد")
        assertNull(viewModel.player.value)
    }
}

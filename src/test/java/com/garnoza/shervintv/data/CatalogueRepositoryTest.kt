/*
 * Tests CatalogueRepository directly against the stub server, running its suspend calls under
 * runBlocking. Persistence is checked by building a second repository on the same application
 * context and comparing what it loads. Server failure is produced by closing the server mid-test.
 * The last test covers findEpisode, followingEpisode and episodePlaybackId on plain lists, without
 * the server.
 */
package com.garnoza.shervintv.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.garnoza.shervintv.startServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogueRepositoryTest {
    /**
     * A new server for each test, whose URL startServer stores before any repository is built.
     */
    private val server = startServer()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stop() = server.close()

    private fun repository() = CatalogueRepository(context)

    @Test
    fun refreshSavesCountsChangesAndKeepsTheCatalogueWhenTheServerIsDown() = runBlocking {
        val repo = repository()
        // The first refresh counts all 8 titles as changed; a second refresh of the same data
        // counts 0.
        assertEquals(8, repo.refresh().getOrThrow())
        assertEquals(0, repo.refresh().getOrThrow())
        val saved = repo.lastRefresh.first()
        assertTrue(saved > 0)
        server.close()
        // With the server closed, refresh returns a failed Result instead of throwing. A fresh
        // repository still loads the same catalogue and timestamp.
        assertTrue(repo.refresh().isFailure)
        val restarted = repository()
        assertEquals(repo.catalogue.value, restarted.catalogue.value)
        assertEquals(listOf("The Long Road", "Silent Harbour"), restarted.catalogue.value.take(2).map { it.title })
        assertEquals(saved, restarted.lastRefresh.first())
    }

    @Test
    fun providersLoadTheirCatalogueAndFailWhenItCannotBeHad() = runBlocking {
        val repo = repository()
        // When each call returns, the catalogue already holds the Classics title followed by the
        // Web live title.
        repo.setContentProvider(OnDemandProvider.CLASSICS)
        repo.setLiveProvider(LiveProvider.WEB)
        assertEquals(listOf("Old Garden", "Web Sports"), repo.catalogue.value.map { it.title })
        assertEquals(OnDemandProvider.CLASSICS, repository().selectedProvider.value)
        server.close()
        // A failed switch throws and leaves the selected provider unchanged.
        assertTrue(runCatching { repo.setContentProvider(OnDemandProvider.FARSIPLEX) }.isFailure)
        assertEquals(OnDemandProvider.CLASSICS, repo.selectedProvider.value)
    }

    @Test
    fun detailsGiveSeasonsAndReplaceTheSavedArtwork() = runBlocking {
        val repo = repository()
        repo.refresh()
        val music = repo.catalogue.value.first { it.id == "l2" }
        assertNull(music.posterUrl)
        // The full page listing of l2 carries the poster that the catalogue listing leaves out,
        // and a new repository must see the updated item.
        val (full, _) = repo.details(music)
        assertTrue(full.posterUrl!!.endsWith("/poster/satellite/l2.png"))
        assertEquals(full, repository().catalogue.value.first { it.id == "l2" })
        // A refresh that brings back the poster-less listing still counts 0 changes.
        assertEquals(0, repo.refresh().getOrThrow())
        val (_, seasons) = repo.details(repo.catalogue.value.first { it.id == "s1" })
        assertEquals(listOf(1, 2), seasons.map { it.number })
        assertEquals(listOf("Arrival", "The Rooftop"), seasons[0].episodes.map { it.title })
        // Episode numbers restart at 1 in each season, so s1e3 is season 2 episode 1.
        assertEquals(Episode("s1e3", "${server.url}/farsiplex/page/s1e3", 2, 1, "Return"), seasons[1].episodes[0])
    }

    @Test
    fun playbackGivesSourcesInOrderAndSearchMatchesTitles() = runBlocking {
        val repo = repository()
        repo.refresh()
        val sources = repo.playback(repo.catalogue.value.first { it.id == "l1" }.pageUrl)
        // Sources keep the page's order and each URL ends with its index, so Backup is /1.
        assertEquals(listOf("Main", "Backup", "Low bandwidth"), sources.map { it.label })
        assertEquals("${server.url}/media/satellite/l1/1", sources[1].url)
        assertEquals(emptyList<PlaybackSource>(), repo.playback(repo.catalogue.value.first { it.id == "m2" }.pageUrl))
        // search trims the query and ignores case; a blank query finds nothing.
        assertEquals(listOf("Kitchen Stories"), repo.search(" kitchen ").map { it.title })
        assertEquals(emptyList<ContentItem>(), repo.search("nothing like it") + repo.search("  "))
    }

    @Test
    fun favouritesProgressAndSettingsAreKeptAcrossRestarts() = runBlocking {
        val repo = repository()
        repo.refresh()
        // Toggling h1 twice removes it again, leaving only m1.
        listOf("m1", "h1", "h1").forEach(repo::toggleFavorite)
        // Saving m1 twice keeps one record, holding the later position.
        repo.saveWatchProgress("m1", "m1", null, null, null, 60_000, 100_000)
        repo.saveWatchProgress("m1", "m1", null, null, null, 70_000, 100_000)
        // 96 000 of 100 000 ms counts as completed while 70 000 does not, so the threshold lies
        // between 70% and 96%.
        repo.saveWatchProgress("s1", "s1e1", "u", 1, 1, 96_000, 100_000)
        repo.setSubtitlesEnabled(false)
        repo.setAutoplayNextEpisode(false)
        val restarted = repository()
        assertEquals(setOf("m1"), restarted.favoriteIds.value)
        assertEquals(listOf("The Long Road"), restarted.myList.first().map { it.title })
        val (film, episode) = restarted.watchRecords.value
        assertEquals(70_000L to false, film.positionMs to film.completed)
        assertEquals(WatchRecord("s1", "s1e1", "u", 1, 1, 96_000, 100_000, true), episode)
        assertEquals(listOf(false, false), listOf(restarted.subtitlesEnabled.value, restarted.autoplayNextEpisode.value))
    }

    @Test
    fun episodeRulesFollowSeasonThenNumber() {
        val e11 = Episode("a", "p1", 1, 1, "One")
        val e12 = Episode("b", "p2", 1, 2, "Two")
        val e21 = Episode("c", "p2", 2, 1, "Three")
        val list = listOf(e11, e12, e21)
        // Matching by page URL comes first: p2 with no numbers gives e12, the earlier of the two
        // episodes on p2.
        assertEquals(e12, findEpisode(list, "p2", null, null))
        // With no page match, season and number find the episode; with neither, the result is
        // null.
        assertEquals(e21, findEpisode(list, "elsewhere", 2, 1))
        assertNull(findEpisode(list, "elsewhere", null, null))
        // The following episode crosses seasons, from S1E2 to S2E1. The last episode and null have
        // none.
        assertEquals(e21, followingEpisode(list, e12))
        assertNull(followingEpisode(list, e21))
        assertNull(followingEpisode(list, null))
        // The id stays bare for e11, the first in the list, and for null, and gains
        // #S<season>E<number> otherwise, as in base#S2E1.
        assertEquals("base", episodePlaybackId("base", e11, list))
        assertEquals("base#S2E1", episodePlaybackId("base", e21, list))
        assertEquals("base", episodePlaybackId("base", null, list))
    }
}

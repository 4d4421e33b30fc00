/*
 * Connects the UI to the catalogue repository: it passes the repository's flows through and adds
 * its own flows for busy flags, user messages, the open item with its seasons and live sources,
 * and the current player request. Each action launches in viewModelScope and turns a repository
 * failure into message text instead of letting it escape. open fills selected and seasons, and
 * playInternal reuses them when the same item is played. Playback resolution ends by publishing a
 * PlayerRequest with a resume id, a stored position and the next episode, and saveProgress writes
 * positions back under that id.
 */
package com.garnoza.shervintv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnoza.shervintv.data.CatalogueRepository
import com.garnoza.shervintv.data.ContentItem
import com.garnoza.shervintv.data.ContentType
import com.garnoza.shervintv.data.Episode
import com.garnoza.shervintv.data.LiveProvider
import com.garnoza.shervintv.data.OnDemandProvider
import com.garnoza.shervintv.data.PlaybackSource
import com.garnoza.shervintv.data.Season
import com.garnoza.shervintv.data.episodePlaybackId
import com.garnoza.shervintv.data.findEpisode
import com.garnoza.shervintv.data.followingEpisode
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class MainViewModel(private val repo: CatalogueRepository) : ViewModel() {
    val items = repo.catalogue
    val favoriteIds = repo.favoriteIds
    val myList = repo.myList
    val watchRecords = repo.watchRecords
    val subtitlesEnabled = repo.subtitlesEnabled
    val autoplayNextEpisode = repo.autoplayNextEpisode
    val selectedProvider = repo.selectedProvider
    val selectedLiveProvider = repo.selectedLiveProvider
    /**
     * Shared by refresh and both provider selections; each coroutine sets it back to false when it
     * finishes.
     */
    val refreshing = MutableStateFlow(false)
    val resolving = MutableStateFlow(false)
    val message = MutableStateFlow<String?>(null)
    val selected = MutableStateFlow<ContentItem?>(null)
    val seasons = MutableStateFlow<List<Season>>(emptyList())
    val liveSources = MutableStateFlow<List<PlaybackSource>>(emptyList())
    val player = MutableStateFlow<PlayerRequest?>(null)

    /**
     * Ids whose artwork fetch has started, so repeated ensureArtwork calls for one item start at
     * most one fetch at a time.
     */
    private val artworkRequests = mutableSetOf<String>()
    /**
     * No more than three artwork detail requests run at once; further callers suspend until a
     * permit frees up.
     */
    private val artworkSemaphore = Semaphore(3)
    /**
     * Collected eagerly so the value is current from construction; it reads 0 until the repository
     * emits.
     */
    val lastRefresh = repo.lastRefresh
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0L)

    /**
     * The catalogue starts loading as soon as the view model exists.
     */
    init { refresh() }

    fun setAutoplayNextEpisode(enabled: Boolean) {
        viewModelScope.launch { repo.setAutoplayNextEpisode(enabled) }
    }

    fun selectProvider(p: OnDemandProvider) {
        viewModelScope.launch {
            refreshing.value = true
            // A failing switch becomes a message, and the flag below is still cleared.
            runCatching { repo.setContentProvider(p) }
                .onFailure { message.value = "Could not load this provider" }
            refreshing.value = false
        }
    }

    fun selectLiveProvider(p: LiveProvider) {
        viewModelScope.launch {
            refreshing.value = true
            runCatching { repo.setLiveProvider(p) }
                .onFailure { message.value = "Could not load this provider" }
            refreshing.value = false
        }
    }

    fun refresh() {
        viewModelScope.launch {
            refreshing.value = true
            // A count of 0 gives "Showing saved catalogue", 12 gives "12 titles updated", and a
            // failed result gives the default text.
            message.value = repo.refresh()
                .map { count -> if (count == 0) "Showing saved catalogue" else "$count titles updated" }
                .getOrDefault("Refresh failed — showing saved catalogue")
            refreshing.value = false
        }
    }

    fun open(item: ContentItem) {
        viewModelScope.launch {
            selected.value = item
            // Clears the previous item's seasons and live sources before details arrive.
            seasons.value = emptyList()
            liveSources.value = emptyList()
            // The pair's first value replaces the selected item and its second value becomes the
            // seasons; on failure the passed item stays selected with no seasons.
            runCatching { repo.details(item) }.onSuccess {
                selected.value = it.first
                seasons.value = it.second
            }.onFailure { message.value = "Details are temporarily unavailable" }
            // Only live items load sources here; a failure leaves the list empty and shows no
            // message.
            if (item.type == ContentType.LIVE) {
                liveSources.value = runCatching { repo.playback(item.pageUrl) }.getOrElse { emptyList() }
            }
        }
    }

    fun close() {
        selected.value = null; seasons.value = emptyList(); liveSources.value = emptyList()
    }

    fun play(item: ContentItem, url: String = item.pageUrl) = playInternal(item, url)

    fun playEpisode(item: ContentItem, episode: Episode) =
        playInternal(item, episode.pageUrl, episode.season, episode.number)

    /**
     * Sorting seasons and then episodes by number makes the flat list follow playback order, so
     * its first element is the lowest season's lowest episode.
     */
    private fun episodesOf(seasonList: List<Season>): List<Episode> =
        seasonList.sortedBy { it.number }.flatMap { season -> season.episodes.sortedBy { it.number } }

    private fun playInternal(item: ContentItem, url: String, seasonHint: Int? = null, episodeHint: Int? = null) {
        viewModelScope.launch {
            resolving.value = true
            message.value = if (item.type == ContentType.LIVE) "در حال اتصال به پخش زنده…" else "در حال آماده‌سازی ویدیو…"
            // Seasons from open are reused only when this item is still the selected one.
            val knownSeasons = if (selected.value?.id == item.id) seasons.value else emptyList()
            var episodeList = episodesOf(knownSeasons)
            // Only series and shows fetch episodes when none are known; other types keep an empty
            // list.
            if ((item.type == ContentType.SERIES || item.type == ContentType.SHOW) && episodeList.isEmpty()) {
                episodeList = runCatching { episodesOf(repo.details(item).second) }.getOrElse { emptyList() }
            }
            var selectedEpisode = findEpisode(episodeList, url, seasonHint, episodeHint)
            // Playing a series from its own page starts at its first episode.
            val streamUrl = if (url != item.pageUrl || (item.type != ContentType.SERIES && item.type != ContentType.SHOW)) url
            else {
                // Reached only when the fetch above left no episodes, so that fetch is tried a
                // second time.
                if (episodeList.isEmpty()) {
                    episodeList = runCatching { episodesOf(repo.details(item).second) }.getOrElse { emptyList() }
                }
                // With no episodes, streamUrl is null, nothing plays, and the not-found message is
                // shown.
                selectedEpisode = episodeList.firstOrNull()
                selectedEpisode?.pageUrl
            }
            // Only the first playback source is used; an empty result or a failure gives null.
            val playable = streamUrl?.let { runCatching { repo.playback(it).firstOrNull() }.getOrNull() }
            if (playable != null) {
                // A movie with id "m1" resumes under "m1"; a FARSIPLEX episode uses its episode
                // id, or the stream URL prefixed with "farsiplex:"; all other items use the stream
                // URL.
                val baseId = when {
                    item.type == ContentType.MOVIE -> item.id
                    item.providerId == OnDemandProvider.FARSIPLEX.id -> selectedEpisode?.id ?: "farsiplex:$streamUrl"
                    else -> streamUrl
                }
                val resumeId = episodePlaybackId(baseId, selectedEpisode, episodeList)
                // A record is matched by resume id first, then by the episode's page URL, season
                // and number.
                val storedRecord = watchRecords.value.firstOrNull { it.playbackId == resumeId }
                    ?: selectedEpisode?.let { episode ->
                        watchRecords.value.firstOrNull {
                            it.episodePageUrl == episode.pageUrl &&
                                it.season == episode.season &&
                                it.episodeNumber == episode.number
                        }
                    }
                message.value = null
                // The resume position is 0 when no record exists or the stored one is completed.
                player.value = PlayerRequest(
                    item = item,
                    source = playable,
                    playbackId = resumeId,
                    episodePageUrl = if (item.type == ContentType.SERIES || item.type == ContentType.SHOW) streamUrl else null,
                    season = selectedEpisode?.season,
                    episodeNumber = selectedEpisode?.number,
                    resumePositionMs = storedRecord?.takeIf { !it.completed }?.positionMs ?: 0L,
                    nextEpisode = followingEpisode(episodeList, selectedEpisode)
                )
            } else message.value = "برای این عنوان فعلاً منبع قابل پخشی پیدا نشد"
            // Cleared on both the success and the not-found path.
            resolving.value = false
        }
    }

    fun stop() { player.value = null }
    fun playSource(item: ContentItem, source: PlaybackSource) {
        message.value = null
        // Plays a given source directly, without resolution, keyed by the item id and carrying no
        // episode fields.
        player.value = PlayerRequest(item, source, item.id)
    }
    suspend fun search(query: String) = repo.search(query)
    fun clearMessage() { message.value = null }
    fun toggleFavorite(item: ContentItem) { viewModelScope.launch { repo.toggleFavorite(item.id) } }
    fun setSubtitlesEnabled(enabled: Boolean) {
        viewModelScope.launch { repo.setSubtitlesEnabled(enabled) }
    }
    fun saveProgress(request: PlayerRequest, positionMs: Long, durationMs: Long) {
        // Live playback never records progress.
        if (request.item.type == ContentType.LIVE) return
        viewModelScope.launch {
            repo.saveWatchProgress(
                itemId = request.item.id,
                playbackId = request.playbackId,
                pageUrl = request.episodePageUrl,
                season = request.season,
                episodeNumber = request.episodeNumber,
                positionMs = positionMs,
                durationMs = durationMs
            )
        }
    }
    fun ensureArtwork(item: ContentItem) {
        // Passes only for live items without a poster, and add returns false for an id already in
        // the set.
        if (item.type != ContentType.LIVE || item.posterUrl != null || !artworkRequests.add(item.id)) return
        viewModelScope.launch {
            runCatching {
                artworkSemaphore.withPermit { repo.details(item) }
            }.onFailure {
                // After a failure the id stays blocked for 15 seconds before a retry is allowed;
                // after a success it stays in the set, so that item is not fetched again.
                delay(15_000); artworkRequests.remove(item.id)
            }
        }
    }
}

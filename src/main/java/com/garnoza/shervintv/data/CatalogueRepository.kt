/*
 * Holds the catalogue and the user's data in StateFlows and mirrors changes to storage. The
 * catalogue goes to catalogue.json, while favourites, watch records and settings go to
 * SharedPreferences. Stored values are read at construction, so every flow starts from them.
 * Writes go through load, details, toggleFavorite, saveWatchProgress and the setters, each setting
 * the flow and persisting the value. Network calls pass through fetch on the IO dispatcher, and a
 * non-success HTTP status becomes an IOException.
 */
package com.garnoza.shervintv.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException

/** The catalogue server's address when the "server_url" setting holds none. */
const val DEFAULT_SERVER_URL = "http://localhost:8080"

/**
 * The catalogue of the chosen providers, fetched from the catalogue server and kept on the
 * device with the favourites, the watch records and the settings.
 */
class CatalogueRepository(context: Context) {
    private val prefs = context.getSharedPreferences("garnoza", Context.MODE_PRIVATE)
    private val file = File(context.filesDir, "catalogue.json")
    private val client = defaultHttpClient()
    /**
     * The saved catalogue is parsed once, on the constructing thread.
     */
    private val items = MutableStateFlow(if (file.exists()) itemsOf(JSONArray(file.readText())) else emptyList())
    /**
     * toSet copies the set handed back by getStringSet, which must not be modified in place.
     */
    private val favorites = MutableStateFlow(prefs.getStringSet("favorites", emptySet())!!.toSet())
    private val records = MutableStateFlow(recordsOf(JSONArray(prefs.getString("watch_records", "[]"))))
    private val subtitles = MutableStateFlow(prefs.getBoolean("subtitles", true))
    private val autoplay = MutableStateFlow(prefs.getBoolean("autoplay_next", true))
    /**
     * A stored id that is missing or matches no entry falls back to FARSIPLEX; the live provider
     * below falls back to SATELLITE in the same way.
     */
    private val provider = MutableStateFlow(
        OnDemandProvider.entries.firstOrNull { it.id == prefs.getString("provider", null) } ?: OnDemandProvider.FARSIPLEX,
    )
    private val liveProvider = MutableStateFlow(
        LiveProvider.entries.firstOrNull { it.id == prefs.getString("live_provider", null) } ?: LiveProvider.SATELLITE,
    )
    private val refreshedAt = MutableStateFlow(prefs.getLong("last_refresh", 0L))

    val catalogue: StateFlow<List<ContentItem>> = items
    val favoriteIds: StateFlow<Set<String>> = favorites
    /**
     * The list keeps catalogue order, and favourite ids that are not in the catalogue are left
     * out.
     */
    val myList: Flow<List<ContentItem>> = combine(items, favorites) { all, ids -> all.filter { it.id in ids } }
    val watchRecords: StateFlow<List<WatchRecord>> = records
    val subtitlesEnabled: StateFlow<Boolean> = subtitles
    val autoplayNextEpisode: StateFlow<Boolean> = autoplay
    val selectedProvider: StateFlow<OnDemandProvider> = provider
    val selectedLiveProvider: StateFlow<LiveProvider> = liveProvider
    val lastRefresh: Flow<Long> = refreshedAt

    /**
     * The setting is read on every call, so a changed server_url applies from the next fetch.
     */
    private val serverUrl get() = prefs.getString("server_url", null) ?: DEFAULT_SERVER_URL

    /** Answers how many titles changed; on failure the saved catalogue stays. */
    suspend fun refresh(): Result<Int> = runCatching { load(provider.value, liveProvider.value) }

    suspend fun setContentProvider(p: OnDemandProvider) {
        // load runs before the choice is stored, so if fetching throws, the old provider and
        // catalogue stay in place and the exception reaches the caller.
        load(p, liveProvider.value)
        provider.value = p
        prefs.edit().putString("provider", p.id).apply()
    }

    suspend fun setLiveProvider(p: LiveProvider) {
        load(provider.value, p)
        liveProvider.value = p
        prefs.edit().putString("live_provider", p.id).apply()
    }

    private suspend fun load(p: OnDemandProvider, live: LiveProvider): Int {
        val old = items.value.associateBy { it.id }
        // On-demand titles come first, then live ones, each in the server's order.
        val fresh = (itemsOf(JSONArray(fetch("$serverUrl/${p.id}/catalogue"))) +
            itemsOf(JSONArray(fetch("$serverUrl/${live.id}/catalogue"))))
            // Artwork looked up on a title's page stays when the list still has none.
            .map { if (it.posterUrl == null) it.copy(posterUrl = old[it.id]?.posterUrl) else it }
        save(fresh)
        val now = System.currentTimeMillis()
        prefs.edit().putLong("last_refresh", now).apply()
        refreshedAt.value = now
        // This counts new titles and titles whose data changed; removed ones are not counted. Old
        // {a, b} and fresh {a changed, c} give 2.
        return fresh.count { old[it.id] != it }
    }

    /** The item's page: the full item, which replaces the saved copy, and its seasons. */
    suspend fun details(item: ContentItem): Pair<ContentItem, List<Season>> {
        // The page must hold an "item" object, while a missing "seasons" array gives an empty
        // list.
        val page = JSONObject(fetch(item.pageUrl))
        val full = itemOf(page.getJSONObject("item"))
        val seasons = objects(page.optJSONArray("seasons")).map { s ->
            val number = s.getInt("number")
            Season(number, objects(s.getJSONArray("episodes")).map {
                // Each episode takes its season number from the enclosing season object.
                Episode(it.getString("id"), it.getString("pageUrl"), number, it.getInt("number"), it.getString("title"))
            })
        }
        // Only an entry already in the catalogue is replaced; any other title is returned without
        // being saved.
        if (items.value.any { it.id == full.id }) save(items.value.map { if (it.id == full.id) full else it })
        return full to seasons
    }

    /** The sources of a title, episode or channel page, in the server's order. */
    suspend fun playback(url: String): List<PlaybackSource> =
        objects(JSONObject(fetch(url)).optJSONArray("sources")).map {
            PlaybackSource(it.getString("url"), it.getString("label"))
        }

    suspend fun search(query: String): List<ContentItem> =
        if (query.isBlank()) emptyList() else items.value.filter { it.title.contains(query.trim(), ignoreCase = true) }

    fun toggleFavorite(id: String) {
        // Toggling builds a new set each time, so the StateFlow, which compares by equality, emits
        // the change.
        favorites.value = if (id in favorites.value) favorites.value - id else favorites.value + id
        prefs.edit().putStringSet("favorites", favorites.value).apply()
    }

    fun saveWatchProgress(
        itemId: String,
        playbackId: String,
        pageUrl: String?,
        season: Int?,
        episodeNumber: Int?,
        positionMs: Long,
        durationMs: Long,
    ) {
        // Integer arithmetic sets the mark at 95%: a duration of 60,000ms needs 57,000ms, and a
        // zero duration never counts as completed.
        val completed = durationMs > 0 && positionMs >= durationMs * 95 / 100
        val record = WatchRecord(itemId, playbackId, pageUrl, season, episodeNumber, positionMs, durationMs, completed)
        // There is one record per playbackId, and the newest one moves to the end of the list.
        records.value = records.value.filter { it.playbackId != playbackId } + record
        val json = JSONArray(records.value.map {
            // org.json drops a key whose value is null, so recordsOf's has() checks read missing
            // fields back as null.
            JSONObject().put("itemId", it.itemId).put("playbackId", it.playbackId).put("episodePageUrl", it.episodePageUrl)
                .put("season", it.season).put("episodeNumber", it.episodeNumber).put("positionMs", it.positionMs)
                .put("durationMs", it.durationMs).put("completed", it.completed)
        })
        prefs.edit().putString("watch_records", json.toString()).apply()
    }

    fun setSubtitlesEnabled(enabled: Boolean) {
        subtitles.value = enabled
        prefs.edit().putBoolean("subtitles", enabled).apply()
    }

    fun setAutoplayNextEpisode(enabled: Boolean) {
        autoplay.value = enabled
        prefs.edit().putBoolean("autoplay_next", enabled).apply()
    }

    private suspend fun fetch(url: String): String = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use {
            // Any non-2xx status becomes an IOException naming the code and the URL, and use
            // closes the response either way.
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
            it.body!!.string()
        }
    }

    private fun save(list: List<ContentItem>) {
        items.value = list
        // The whole list is rewritten on each save; a null posterUrl or year is left out and comes
        // back as null through itemOf.
        file.writeText(JSONArray(list.map {
            JSONObject().put("id", it.id).put("title", it.title).put("type", it.type.name).put("pageUrl", it.pageUrl)
                .put("posterUrl", it.posterUrl).put("providerId", it.providerId).put("description", it.description)
                .put("year", it.year).put("genres", JSONArray(it.genres))
        }).toString())
    }

    private fun itemsOf(array: JSONArray) = objects(array).map(::itemOf)

    private fun itemOf(o: JSONObject) = ContentItem(
        id = o.getString("id"),
        title = o.getString("title"),
        type = ContentType.valueOf(o.getString("type")),
        pageUrl = o.getString("pageUrl"),
        posterUrl = o.optString("posterUrl").ifEmpty { null },
        providerId = o.optString("providerId"),
        description = o.optString("description"),
        year = if (o.has("year")) o.getInt("year") else null,
        genres = o.optJSONArray("genres")?.let { g -> List(g.length()) { g.getString(it) } }.orEmpty(),
    )

    private fun recordsOf(array: JSONArray) = objects(array).map {
        WatchRecord(
            it.getString("itemId"), it.getString("playbackId"), it.optString("episodePageUrl").ifEmpty { null },
            if (it.has("season")) it.getInt("season") else null,
            if (it.has("episodeNumber")) it.getInt("episodeNumber") else null,
            it.getLong("positionMs"), it.getLong("durationMs"), it.getBoolean("completed"),
        )
    }

    /**
     * A null array gives an empty list, and the !! only runs when the length is above zero.
     */
    private fun objects(array: JSONArray?) = List(array?.length() ?: 0) { array!!.getJSONObject(it) }
}

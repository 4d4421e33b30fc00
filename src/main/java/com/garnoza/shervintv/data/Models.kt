package com.garnoza.shervintv.data

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

enum class ContentType(val label: String) { MOVIE("Films"), SERIES("Series"), SHOW("Shows"), LIVE("Live") }

data class ContentItem(
    val id: String,
    val title: String,
    val type: ContentType,
    val pageUrl: String,
    val posterUrl: String? = null,
    val providerId: String = "",
    val description: String = "",
    val year: Int? = null,
    val genres: List<String> = emptyList(),
)

data class Episode(val id: String, val pageUrl: String, val season: Int, val number: Int, val title: String)

data class Season(val number: Int, val episodes: List<Episode>)

data class PlaybackSource(val url: String, val label: String)

data class WatchRecord(
    val itemId: String,
    val playbackId: String,
    val episodePageUrl: String?,
    val season: Int?,
    val episodeNumber: Int?,
    val positionMs: Long,
    val durationMs: Long,
    val completed: Boolean,
)

enum class OnDemandProvider(val id: String, val label: String) {
    FARSIPLEX("farsiplex", "Farsiplex"),
    CLASSICS("classics", "Classics"),
}

enum class LiveProvider(val id: String, val label: String) {
    SATELLITE("satellite", "Satellite"),
    WEB("webtv", "Web TV"),
}

/** The episode whose page is [url], else the one at the hinted season and number. */
fun findEpisode(episodes: List<Episode>, url: String, season: Int?, number: Int?): Episode? =
    episodes.firstOrNull { it.pageUrl == url } ?: episodes.firstOrNull { it.season == season && it.number == number }

/** The episode after [current] in a list ordered by season, then episode number. */
fun followingEpisode(episodes: List<Episode>, current: Episode?): Episode? {
    val index = episodes.indexOf(current)
    return if (index < 0) null else episodes.getOrNull(index + 1)
}

/** Episodes that share one page keep apart by their season and number. */
fun episodePlaybackId(baseId: String, episode: Episode?, episodes: List<Episode>): String =
    if (episode != null && episodes.count { it.pageUrl == episode.pageUrl } > 1) {
        "$baseId#S${episode.season}E${episode.number}"
    } else {
        baseId
    }

private val sharedClient by lazy {
    OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()
}

/** The one HTTP client of the catalogue and the artwork loader. */
fun defaultHttpClient(): OkHttpClient = sharedClient

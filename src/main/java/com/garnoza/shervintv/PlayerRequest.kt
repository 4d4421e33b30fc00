/*
 * One playback to start: title, source, the id progress is saved under, episode hints, start
 * position and the following episode.
 */
package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem
import com.garnoza.shervintv.data.Episode
import com.garnoza.shervintv.data.PlaybackSource

data class PlayerRequest(
    val item: ContentItem,
    val source: PlaybackSource,
    val playbackId: String,
    val episodePageUrl: String? = null,
    val season: Int? = null,
    val episodeNumber: Int? = null,
    val resumePositionMs: Long = 0L,
    val nextEpisode: Episode? = null,
)

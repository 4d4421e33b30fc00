/*
 * Draws one episode card in a lazy list, and clicking it plays that episode of the held content
 * item. Only the card at index 0 gets focus wiring, so other requesters can jump straight to the
 * first episode.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import com.garnoza.shervintv.data.ContentItem
import com.garnoza.shervintv.data.Episode
import com.garnoza.shervintv.data.Season

class EpisodeItem(
    private val items: List<Episode>,
    private val play: (ContentItem?, Episode) -> Unit,
    private val item: ContentItem,
    private val firstEpisodeFocus: FocusRequester,
    private val seasons: List<Season>,
    private val seasonFocus: FocusRequester,
    private val playFocus: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or the list lookup throws.
        val episode = items[index]
        EpisodeCard(
            episode = episode,
            onClick = { play(item, episode) },
            modifier = if (index == 0) {
                Modifier
                    .focusRequester(firstEpisodeFocus)
                    .focusProperties {
                        // Up targets the season requester if any season exists; with an empty
                        // season list it targets play instead.
                        up = if (seasons.isNotEmpty()) seasonFocus else playFocus
                    }
            } else {
                Modifier
            },
        )
    }
}

/*
 * Renders the ContentItem at a lazy-list index as a Card, passing the open and artworkNeeded
 * callbacks through.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garnoza.shervintv.data.ContentItem

internal class RailItemContent(
    private val items: List<Any?>,
    private val open: (ContentItem) -> Unit,
    private val artworkNeeded: (ContentItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every element of items must be a ContentItem, or this cast throws.
        val item = items[index] as ContentItem
        Card(item, open, artworkNeeded = this.artworkNeeded)
    }
}

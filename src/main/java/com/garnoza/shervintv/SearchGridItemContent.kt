package com.garnoza.shervintv

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.garnoza.shervintv.data.ContentItem

internal class SearchGridItemContent(
    private val items: List<ContentItem>,
    private val open: (ContentItem) -> Unit,
) {
    @Composable
    operator fun invoke(p1: LazyGridItemScope, p2: Int){
        // p2 indexes items directly, so the grid's item count must match items.size or this
        // throws.
        val item =
        items[p2]
        Card(item, open)
    }
}

package com.garnoza.shervintv

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.garnoza.shervintv.data.ContentItem

internal class SearchGridItemContent(
    private val items: List<ContentItem>,
    private val open: (ContentItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index reads items directly, so the grid's item count must match items.size or this
        // throws.
        Card(items[index], open)
    }
}

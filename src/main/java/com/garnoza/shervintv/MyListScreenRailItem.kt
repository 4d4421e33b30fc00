/*
 * Wraps one titled group of content items as a single lazy-list entry; invoking it passes the
 * title, the group and both callbacks unchanged to Rail.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garnoza.shervintv.data.ContentItem

internal class MyListScreenRailItem(
    private val title: String,
    private val group: List<ContentItem>,
    private val open: (ContentItem) -> Unit,
    private val artworkNeeded: (ContentItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Rail(title, group, open, artworkNeeded)
    }
}

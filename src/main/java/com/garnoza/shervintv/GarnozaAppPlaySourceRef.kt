/*
 * Exposes MainViewModel.playSource as a two-argument function value, passing the item and the
 * chosen PlaybackSource through unchanged.
 */
package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem
import com.garnoza.shervintv.data.PlaybackSource

internal class GarnozaAppPlaySourceRef(
    private val viewModel: MainViewModel,
) : Function2<ContentItem, PlaybackSource, Unit> {
    override fun invoke(item: ContentItem, source: PlaybackSource) {
        viewModel.playSource(item, source)
    }
}

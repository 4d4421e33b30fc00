/*
 * Wraps a MainViewModel so that calling it with an item runs that view model's ensureArtwork.
 */
package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem

/**
 * Forwards each item to viewModel.ensureArtwork.
 */
internal class EnsureArtworkRef(
    private val viewModel: MainViewModel,
) : Function1<ContentItem, Unit> {
    override fun invoke(item: ContentItem) {
        viewModel.ensureArtwork(item)
    }
}

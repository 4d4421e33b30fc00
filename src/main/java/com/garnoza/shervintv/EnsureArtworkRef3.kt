package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem

/**
 * Behaves the same as EnsureArtworkRef: forwards the item to viewModel.ensureArtwork.
 */
internal class EnsureArtworkRef3(
    private val viewModel: MainViewModel,
) : Function1<ContentItem, Unit> {
    override fun invoke(p1: ContentItem){
        viewModel.ensureArtwork(p1)
    }
}

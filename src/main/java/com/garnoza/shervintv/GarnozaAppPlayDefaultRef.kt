package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem

/**
 * Calls the one-argument play, unlike GarnozaAppPlayRef, which also passes a string.
 */
internal class GarnozaAppPlayDefaultRef(
    private val viewModel: MainViewModel,
) : Function1<ContentItem, Unit> {
    override fun invoke(item: ContentItem) {
        viewModel.play(item)
    }
}

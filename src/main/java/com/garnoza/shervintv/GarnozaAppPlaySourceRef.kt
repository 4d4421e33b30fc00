package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem
import com.garnoza.shervintv.data.PlaybackSource

/**
 * Forwards the item and the chosen PlaybackSource unchanged to viewModel.playSource.
 */
internal class GarnozaAppPlaySourceRef(
    private val viewModel: MainViewModel,
) : Function2<ContentItem, PlaybackSource, Unit> {
    override fun invoke(p1: ContentItem, p2: PlaybackSource){
        viewModel.playSource(p1, p2)
    }
}

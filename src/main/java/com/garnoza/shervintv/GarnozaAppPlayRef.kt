/*
 * Exposes the two-argument MainViewModel.play, taking an item and a URL string, as a function
 * value.
 */
package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem

internal class GarnozaAppPlayRef(
    private val viewModel: MainViewModel,
) : Function2<ContentItem, String, Unit> {
    override fun invoke(item: ContentItem, url: String) {
        viewModel.play(item, url)
    }
}

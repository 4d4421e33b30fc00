/*
 * Exposes MainViewModel.toggleFavorite as a one-argument function value, passing each item through
 * unchanged.
 */
package com.garnoza.shervintv

import com.garnoza.shervintv.data.ContentItem

internal class GarnozaAppToggleFavoriteRef(
    private val viewModel: MainViewModel,
) : Function1<ContentItem, Unit> {
    override fun invoke(item: ContentItem) {
        viewModel.toggleFavorite(item)
    }
}

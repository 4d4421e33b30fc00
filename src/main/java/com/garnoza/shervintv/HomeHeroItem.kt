/*
 * Renders one lazy-list item holding the Hero banner for a single content item, and passes its
 * open and play callbacks on unchanged.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garnoza.shervintv.data.ContentItem

internal class HomeHeroItem(
    private val hero: ContentItem,
    private val open: (ContentItem) -> Unit,
    private val play: (ContentItem) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Hero(hero = hero, open = open, play = play)
    }
}

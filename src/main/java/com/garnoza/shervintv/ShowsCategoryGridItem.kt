/*
 * Renders one category button labelled with the category and its item count. Clicking it passes
 * the category to onCategorySelected, and the entry equal to selectedCategory gets its own
 * container color.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.garnoza.shervintv.data.ContentItem

internal class ShowsCategoryGridItem(
    private val categories: List<String>,
    private val allItems: List<ContentItem>,
    private val onCategorySelected: (String) -> Unit,
    private val selectedCategory: String,
    private val belongs: (ContentItem, String) -> Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category =
        categories[index]
        // "All" takes the whole list size without calling belongs, while other categories count
        // their matches, so 3 matching items out of 10 give "Drama  3".
        val count =
        if (category == "All") allItems.size else allItems.count {
        belongs(it, category)
        }
        // The lambda is remembered with the callback and the category as keys, so it stays the
        // same onClick across recompositions.
        Button(onClick = remember(onCategorySelected, category) {
        { onCategorySelected(category) } },
        // The selected category gets a lighter container than the rest.
        colors = ButtonDefaults.colors(containerColor = if (category ==
        selectedCategory) Color(0xFF245166) else Color(0xFF252833), contentColor =
        Color.White, focusedContainerColor = Cyan, focusedContentColor = Ink),
        scale = ButtonDefaults.scale(focusedScale = 1.06f)) {
        Text(text = "$category  $count")
        }
    }
}

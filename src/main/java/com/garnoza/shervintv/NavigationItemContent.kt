/*
 * Renders the navigation entry at a lazy-list index as a TV button for its Destination, and a
 * click calls onSelect with that destination. The entry equal to current gets a translucent
 * container and is the only button bound to currentFocus, so the caller can move focus to the
 * current destination. Compact mode shrinks the padding and shows only the icon.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

internal class NavigationItemContent(
    private val items: List<Any?>,
    private val current: Destination,
    private val compact: Boolean,
    private val buttonWidth: Dp,
    private val currentFocus: FocusRequester,
    private val onSelect: (Destination) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every element of items must be a Destination, or this cast throws ClassCastException.
        val destination = items[index] as Destination
        val active = destination == this.current
        // Padding is 7 by 3 dp in compact mode and 12 by 8 dp otherwise. Each button takes the
        // same buttonWidth.
        Button(
            onClick = { this.onSelect(destination) },
            colors = ButtonDefaults.colors(
                containerColor = if (active) Color(0x333DDCF4) else Color.Transparent,
                contentColor = Color.White,
                focusedContainerColor = Cyan,
                focusedContentColor = Ink,
            ),
            scale = ButtonDefaults.scale(
                focusedScale = 1.04f,
            ),
            contentPadding = PaddingValues(
                horizontal = if (this.compact) 7.dp else 12.dp,
                vertical = if (this.compact) 3.dp else 8.dp,
            ),
            modifier = Modifier
                .width(this.buttonWidth)
                .then(if (active) Modifier.focusRequester(this.currentFocus) else Modifier),
        ) {
            // The label stays as the content description even when compact mode hides the text.
            Icon(
                imageVector = destination.icon,
                contentDescription = destination.label,
                modifier = Modifier.size(if (compact) 22.dp else 20.dp),
            )
            // In full mode the label's weight fills whatever width is left after the icon and the
            // 10 dp spacer.
            if (!compact) {
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = destination.label,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

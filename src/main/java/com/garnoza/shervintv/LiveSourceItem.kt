/*
 * Draws one live playback source as a TV button in a lazy list. Clicking stores the button's index
 * in the shared selection state. That state also sets the container colour, so changing it
 * restyles the source buttons. The first button carries the first-source requester, and
 * down-presses from it go to play.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.garnoza.shervintv.data.PlaybackSource

class LiveSourceItem(
    private val items: List<PlaybackSource>,
    private val selectedLiveSource: MutableIntState,
    private val firstSourceFocus: FocusRequester,
    private val playFocus: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val source = items[index]
        Button(
            onClick = { selectedLiveSource.intValue = index },
            modifier = Modifier
                .then(
                    if (index == 0) Modifier
                        .focusRequester(firstSourceFocus)
                        .focusProperties { down = playFocus }
                    else Modifier,
                ),
            colors = ButtonDefaults.colors(
                containerColor = Color(if (index == selectedLiveSource.intValue) 0xFF245166 else 0xFF252833),
                contentColor = Color.White,
                focusedContainerColor = Cyan,
                focusedContentColor = Ink,
            ),
            scale = ButtonDefaults.scale(focusedScale = 1.07f),
        ) {
            Text(sourceLabel(source, index), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/*
 * Draws one season button in a lazy list. Clicking stores the season's number, not its list index,
 * in the shared selection state. That state picks both the highlight colour and which button holds
 * the season requester. So focus requests on seasonFocus land on the currently selected season,
 * and down from it goes to the first episode or to play.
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
import com.garnoza.shervintv.data.Episode
import com.garnoza.shervintv.data.Season

class SeasonItem(
    private val items: List<Season>,
    private val selectedSeason: MutableIntState,
    private val seasonFocus: FocusRequester,
    private val episodes: List<Episode>,
    private val playFocus: FocusRequester,
    private val firstEpisodeFocus: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        Button(
            onClick = { selectedSeason.intValue = season.number },
            modifier = if (season.number == selectedSeason.intValue) {
                Modifier
                    .focusRequester(seasonFocus)
                    .focusProperties { down = if (episodes.isNotEmpty()) firstEpisodeFocus else playFocus }
            } else {
                Modifier
            },
            colors = ButtonDefaults.colors(
                containerColor = Color(if (season.number == selectedSeason.intValue) 0xFF245166 else 0xFF252833),
                contentColor = Color.White,
                focusedContainerColor = Cyan,
                focusedContentColor = Ink,
            ),
            scale = ButtonDefaults.scale(focusedScale = 1.07f),
        ) {
            Text(seasonLabel(season), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

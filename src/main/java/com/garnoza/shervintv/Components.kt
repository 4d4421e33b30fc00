/*
 * Shared building blocks for the TV screens: colours, the side-menu destinations, label helpers,
 * and composables for buttons, posters, cards, the hero banner and horizontal rails. Choice and
 * Card both draw through the tv-material Button with buttonColors. So on focus every such button
 * switches to a Cyan container with Ink text and grows by 6%. Poster is the one place that chooses
 * between loaded artwork and a text placeholder, and Card, Hero and Rail all draw through it. Card
 * reports titles that lack a poster through artworkNeeded, which Rail passes down from its caller.
 */
package com.garnoza.shervintv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.garnoza.shervintv.data.ContentItem
import com.garnoza.shervintv.data.Episode
import com.garnoza.shervintv.data.PlaybackSource
import com.garnoza.shervintv.data.Season

/**
 * Cyan fills a focused button and Ink is its text; Ink also paints the app's background and the
 * details page.
 */
val Cyan = Color(0xFF3DDCF4)
val Ink = Color(0xFF0E1117)

/**
 * The app builds its side menu from Destination.entries by index, so the order of entries is the
 * menu order.
 */
enum class Destination(val icon: ImageVector, val label: String) {
    HOME(Icons.Filled.Home, "Home"),
    SHOWS(Icons.Filled.Star, "Shows"),
    SEARCH(Icons.Filled.Search, "Search"),
    MY_LIST(Icons.Filled.Favorite, "My List"),
    SETTINGS(Icons.Filled.Settings, "Settings"),
}

/**
 * The shown number is one-based: index 0 with the label "HD" gives "1. HD".
 */
fun sourceLabel(source: PlaybackSource, index: Int) = "${index + 1}. ${source.label}"

fun seasonLabel(season: Season) = "Season ${season.number}"

/** A button in the app's colours; [selected] tints it while unfocused. */
@Composable
fun Choice(label: String, modifier: Modifier = Modifier, selected: Boolean = false, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier, colors = buttonColors(selected), scale = ButtonDefaults.scale(focusedScale = 1.06f)) {
        Text(label, maxLines = 1)
    }
}

/**
 * Only the unfocused container depends on selected; with the default false this gives the plain
 * look that Card uses.
 */
fun buttonColors(selected: Boolean = false) = ButtonDefaults.colors(
    containerColor = Color(if (selected) 0xFF245166 else 0xFF252833),
    contentColor = Color.White,
    focusedContainerColor = Cyan,
    focusedContentColor = Ink,
)

/** The poster through Coil, or a plain placeholder with the title where there is none. */
@Composable
fun Poster(item: ContentItem, modifier: Modifier) {
    // Only null picks the placeholder; the repository already turns an empty posterUrl in its JSON
    // into null when it reads items.
    if (item.posterUrl != null) {
        AsyncImage(item.posterUrl, item.title, modifier, contentScale = ContentScale.Crop)
    } else {
        // The placeholder starts from the caller's modifier, so it takes the same size and aspect
        // ratio as the image it stands in for.
        Box(modifier.background(Color(0xFF34384A)).padding(8.dp), contentAlignment = Alignment.Center) {
            Text(item.title, color = Color.White)
        }
    }
}

@Composable
fun Card(item: ContentItem, open: (ContentItem) -> Unit, artworkNeeded: (ContentItem) -> Unit = {}) {
    // Keyed on item.id, the request fires once per title while the card is composed without a
    // poster; once a poster arrives the branch drops out and the effect leaves composition.
    if (item.posterUrl == null) LaunchedEffect(item.id) { artworkNeeded(item) }
    Button(
        onClick = { open(item) },
        modifier = Modifier.width(150.dp),
        colors = buttonColors(),
        scale = ButtonDefaults.scale(focusedScale = 1.06f),
        contentPadding = PaddingValues(6.dp),
    ) {
        Column {
            // The button is 150dp wide with 6dp padding on each side, so the poster gets 138dp of
            // width and, at 2:3, 207dp of height.
            Poster(item, Modifier.fillMaxWidth().aspectRatio(2f / 3f))
            Text(item.title, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Composable
fun EpisodeCard(episode: Episode, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Choice("${episode.number}. ${episode.title}", modifier, onClick = onClick)
}

@Composable
fun Hero(hero: ContentItem, open: (ContentItem) -> Unit, play: (ContentItem) -> Unit) {
    Row(Modifier.padding(bottom = 24.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        Poster(hero, Modifier.width(180.dp).aspectRatio(2f / 3f))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(hero.title, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            // A null year is dropped, so the line reads "2019 · Films" or just "Films".
            Text(listOfNotNull(hero.year?.toString(), hero.type.label).joinToString(" · "), color = Color.LightGray)
            Text(hero.description, color = Color.White, maxLines = 3, overflow = TextOverflow.Ellipsis)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Choice("Play") { play(hero) }
                Choice("Details") { open(hero) }
            }
        }
    }
}

@Composable
fun Rail(title: String, items: List<ContentItem>, open: (ContentItem) -> Unit, artworkNeeded: (ContentItem) -> Unit) {
    Column(Modifier.padding(bottom = 20.dp)) {
        Text(title, color = Color.White, fontSize = 20.sp, modifier = Modifier.padding(bottom = 8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // There is one lazy entry per item, addressed by position. The key passed to
            // RailItemKey reads ContentItem.id, and Compose rejects duplicate keys, so ids within
            // one rail have to be distinct.
            items(
                items.size,
                key = RailItemKey({ (it as ContentItem).id }, items)::invoke,
                contentType = RailItemContentType(RailItemNullContentType, items),
            ) { RailItemContent(items, open, artworkNeeded)(this, it) }
        }
    }
}

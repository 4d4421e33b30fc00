/*
 * Root composable and its screens, all driven by MainViewModel state. It shows one of three
 * layers: the player when a PlayerRequest is set, the details page when an item is selected, and
 * otherwise the side menu beside the screen for the chosen Destination. Each screen collects flows
 * from the view model and sends user actions back through it: opening, playing, searching,
 * favourites and settings. The chosen destination, the Search query and the Shows genre are kept
 * with rememberSaveable. A view-model message is laid over the menu and details layers.
 */
package com.garnoza.shervintv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.tv.material3.Text
import com.garnoza.shervintv.data.ContentItem
import com.garnoza.shervintv.data.ContentType
import com.garnoza.shervintv.data.Episode
import com.garnoza.shervintv.data.LiveProvider
import com.garnoza.shervintv.data.OnDemandProvider
import com.garnoza.shervintv.data.PlaybackSource
import com.garnoza.shervintv.data.Season
import java.text.DateFormat
import java.util.Date

@Composable
fun GarnozaTvApp() {
    // The cast throws unless the application object is a GarnozaApplication; its repository is
    // what the view model is built on.
    val app = LocalContext.current.applicationContext as GarnozaApplication
    // The factory runs only when this owner holds no MainViewModel yet, so one instance and its
    // flows outlive recomposition and configuration changes.
    val viewModel: MainViewModel = viewModel(factory = viewModelFactory { initializer { MainViewModel(app.repository) } })
    val items by viewModel.items.collectAsState()
    // details and request are read as plain values rather than delegated, so they can be
    // smart-cast after the null checks below.
    val details = viewModel.selected.collectAsState().value
    val request = viewModel.player.collectAsState().value
    val message by viewModel.message.collectAsState()
    var destination by rememberSaveable { mutableStateOf(Destination.HOME) }
    val navFocus = remember { FocusRequester() }
    // Returning early leaves out the menu, the details page and the message overlay while playing,
    // and the focus effect at the end is not composed either.
    if (request != null) {
        PlayerScreen(request, viewModel)
        return
    }
    Box(Modifier.fillMaxSize().background(Ink)) {
        // Details replaces the menu and screen entirely. When selected clears, the menu comes back
        // on the same destination, because that choice lives in rememberSaveable above.
        if (details != null) DetailsScreen(details, viewModel) else Row(Modifier.fillMaxSize()) {
            val destinations = Destination.entries
            LazyColumn(Modifier.width(180.dp).fillMaxHeight().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    destinations.size,
                    key = NavigationItemKey({ (it as Destination).name }, destinations)::invoke,
                    contentType = NavigationItemContentType(NavigationItemNullContentType, destinations),
                ) {
                    // Picking an entry switches the screen and also clears any message left over
                    // from the previous one.
                    NavigationItemContent(destinations, destination, false, 156.dp, navFocus) {
                        destination = it
                        viewModel.clearMessage()
                    }(this, it)
                }
            }
            // weight(1f) gives the screen all the width left after the 180dp menu.
            Box(Modifier.weight(1f).fillMaxHeight().padding(24.dp)) {
                when (destination) {
                    Destination.HOME -> HomeScreen(items, viewModel)
                    Destination.SHOWS -> ShowsScreen(items, viewModel)
                    Destination.SEARCH -> SearchScreen(items, viewModel)
                    Destination.MY_LIST -> MyListScreen(viewModel)
                    Destination.SETTINGS -> SettingsScreen(viewModel)
                }
            }
        }
        // The message is drawn after the content in the same Box, so it sits on top of whichever
        // screen is showing.
        message?.let {
            Text(it, color = Color.White, modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp)
                .background(Color(0xCC252833)).padding(12.dp))
        }
    }
    // The effect is keyed on details == null, so it runs at start and each time that flag flips.
    // The if limits it to the moments details closes, when it returns focus to the requester
    // handed to the menu items. runCatching absorbs the exception requestFocus throws if that
    // requester is not attached yet.
    LaunchedEffect(details == null) { if (details == null) runCatching { navFocus.requestFocus() } }
}

/** The titles grouped by type, in the order of [ContentType], leaving out empty groups. */
private fun byType(items: List<ContentItem>) =
    ContentType.entries.map { type -> type to items.filter { it.type == type } }.filter { it.second.isNotEmpty() }

@Composable
private fun HomeScreen(items: List<ContentItem>, viewModel: MainViewModel) {
    // Rails come from byType, so they follow ContentType order and a type with no titles gets no
    // rail.
    val rails = byType(items)
    LazyColumn {
        // The first catalogue item becomes the hero. An empty catalogue gives neither a hero nor
        // any rails, because byType drops empty groups.
        items.firstOrNull()?.let { hero ->
            item(key = "hero") { HomeHeroItem(hero, viewModel::open, GarnozaAppPlayDefaultRef(viewModel)).invoke(this) }
        }
        // There is one entry per rail, keyed by the type's enum name, which is unique because each
        // type forms at most one group.
        items(
            rails.size,
            key = KeyedItemAccessor({ (it as Pair<*, *>).first.toString() }, rails),
            contentType = ContentTypeLookup(NullItemContentType.INSTANCE, rails),
        ) { Rail(rails[it].first.label, rails[it].second, viewModel::open, EnsureArtworkRef(viewModel)) }
    }
}

@Composable
private fun ShowsScreen(items: List<ContentItem>, viewModel: MainViewModel) {
    // Only SHOW titles are listed here, and the genre chips come from these titles alone.
    val shows = items.filter { it.type == ContentType.SHOW }
    // "All" comes first, then each genre in first-seen order without repeats: shows tagged [Drama,
    // Comedy] and [Comedy, News] give All, Drama, Comedy, News.
    val categories = listOf("All") + shows.flatMap { it.genres }.distinct()
    // The chosen genre survives configuration changes; if it no longer occurs among the shows, the
    // filter below matches nothing.
    var category by rememberSaveable { mutableStateOf("All") }
    val belongs = { item: ContentItem, genre: String -> genre in item.genres }
    val shown = if (category == "All") shows else shows.filter { belongs(it, category) }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            val key = ShowsKeyLookup({ it }, categories)
            // Each chip is keyed by its category string.
            items(categories.size, key = { key(it)!! }, contentType = ShowsContentTypeLookup(ShowsNullContentType, categories)) {
                ShowsCategoryGridItem(categories, shows, { category = it }, category, belongs)(this, it)
            }
        }
        // Adaptive(160.dp) fits as many columns of at least 160dp as the width allows, and each
        // card takes one cell.
        LazyVerticalGrid(GridCells.Adaptive(160.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val key = ShowsKeyLookup({ (it as ContentItem).id }, shown)
            items(
                shown.size,
                key = { key(it)!! },
                span = ShowsSpanLookup({ _, _ -> GridItemSpan(1) }, shown),
                contentType = ShowsContentTypeLookup(ShowsNullContentType, shown),
            ) { Card(shown[it], viewModel::open, EnsureArtworkRef(viewModel)) }
        }
    }
}

@Composable
private fun SearchScreen(items: List<ContentItem>, viewModel: MainViewModel) {
    // The query survives configuration changes but the results do not; the effect below recomputes
    // them.
    var query by rememberSaveable { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<ContentItem>()) }
    // Keyed on both query and items, so results refresh when the text changes and when the
    // catalogue reloads. A changed key cancels a search still running before the next one starts.
    LaunchedEffect(query, items) { results = viewModel.search(query) }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        OutlinedTextField(query, { query = it }, label = { Text("Search titles") }, singleLine = true)
        // The notice needs a non-blank query, so an empty box never shows "No titles found".
        if (query.isNotBlank() && results.isEmpty()) Text("No titles found", color = Color.LightGray)
        LazyVerticalGrid(GridCells.Adaptive(160.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(
                results.size,
                key = SearchItemKey({ (it as ContentItem).id }, results)::invoke,
                span = SearchItemSpan({ _, _ -> GridItemSpan(1) }, results),
                contentType = SearchItemContentType(SearchItemNullContentType, results),
            ) { SearchGridItemContent(results, viewModel::open)(this, it) }
        }
    }
}

@Composable
private fun MyListScreen(viewModel: MainViewModel) {
    // myList is a plain Flow, so an initial empty list stands in until its first emission.
    val myList by viewModel.myList.collectAsState(emptyList())
    val groups = byType(myList)
    // The notice is drawn alongside the list, which has no entries when there are no groups.
    if (groups.isEmpty()) Text("My List is empty", color = Color.LightGray)
    LazyColumn {
        // There is one rail per type that has favourites, keyed by the type's enum name.
        items(
            groups.size,
            key = IndexedKeyAccessor({ _, group -> (group as Pair<*, *>).first.toString() }, groups),
            contentType = IndexedNullItemAccessor(groups),
        ) { MyListScreenRailItem(groups[it].first.label, groups[it].second, viewModel::open, EnsureArtworkRef(viewModel))(this) }
    }
}

@Composable
private fun SettingsScreen(viewModel: MainViewModel) {
    val subtitles by viewModel.subtitlesEnabled.collectAsState()
    val autoplay by viewModel.autoplayNextEpisode.collectAsState()
    val provider by viewModel.selectedProvider.collectAsState()
    val liveProvider by viewModel.selectedLiveProvider.collectAsState()
    val refreshing by viewModel.refreshing.collectAsState()
    val lastRefresh by viewModel.lastRefresh.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // Each toggle sends the opposite of the value read at this composition, and the label
        // follows once the view model's flow changes.
        Choice("Subtitles: ${if (subtitles) "On" else "Off"}") { viewModel.setSubtitlesEnabled(!subtitles) }
        Choice("Play next episode: ${if (autoplay) "On" else "Off"}") { viewModel.setAutoplayNextEpisode(!autoplay) }
        Text("On-demand provider", color = Color.White)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // There is one button per provider entry, and the current one is tinted through
            // selected.
            OnDemandProvider.entries.forEach { Choice(it.label, selected = it == provider) { viewModel.selectProvider(it) } }
        }
        Text("Live provider", color = Color.White)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            LiveProvider.entries.forEach { Choice(it.label, selected = it == liveProvider) { viewModel.selectLiveProvider(it) } }
        }
        // The label reflects the refreshing flag, but a click calls refresh whether or not one is
        // running.
        Choice(if (refreshing) "Refreshing…" else "Refresh catalogue") { viewModel.refresh() }
        // 0 is the stored default before any refresh, shown as "never"; any other value is
        // formatted in the device's default date-time style.
        Text(
            "Last refresh: " + if (lastRefresh == 0L) "never" else DateFormat.getDateTimeInstance().format(Date(lastRefresh)),
            color = Color.LightGray,
        )
    }
}

@Composable
private fun DetailsScreen(item: ContentItem, viewModel: MainViewModel) {
    val seasons by viewModel.seasons.collectAsState()
    val liveSources by viewModel.liveSources.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    val close = GarnozaAppCloseRef(viewModel)
    // Back runs the same close callback as the Close button, so it leaves the details page rather
    // than the app.
    BackHandler(onBack = close)
    val playFocus = remember { FocusRequester() }
    val seasonFocus = remember { FocusRequester() }
    val firstEpisodeFocus = remember { FocusRequester() }
    val firstSourceFocus = remember { FocusRequester() }
    // remember(item.id) resets the season and source choices whenever another title opens, and -1
    // stands for no season.
    val selectedSeason = remember(item.id) { mutableIntStateOf(-1) }
    val selectedLiveSource = remember(item.id) { mutableIntStateOf(0) }
    // This keeps the choice valid. If the chosen number is missing from seasons, it falls back to
    // the first season, or to -1 when there are none: with seasons 1 and 2 and a choice of -1 it
    // becomes 1. The write happens during composition and causes one more recomposition.
    if (seasons.none { it.number == selectedSeason.intValue }) selectedSeason.intValue = seasons.firstOrNull()?.number ?: -1
    // The episodes of the chosen season, or an empty list when none matches, which hides the
    // episode row.
    val episodes = seasons.firstOrNull { it.number == selectedSeason.intValue }?.episodes.orEmpty()
    Column(Modifier.fillMaxSize().background(Ink).padding(32.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Poster(item, Modifier.width(160.dp).aspectRatio(2f / 3f))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(item.title, color = Color.White, fontSize = 30.sp)
                Text((listOfNotNull(item.year?.toString(), item.type.label) + item.genres).joinToString(" · "), color = Color.LightGray)
                Text(item.description, color = Color.White)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Choice("Play", Modifier.focusRequester(playFocus)) {
                        // getOrNull turns an index outside liveSources into null, which sends Play
                        // down the page-URL path.
                        val source = liveSources.getOrNull(selectedLiveSource.intValue)
                        // Only a LIVE title with a loaded source plays that source; every other
                        // case plays from the title's pageUrl.
                        if (item.type == ContentType.LIVE && source != null) {
                            GarnozaAppPlaySourceRef(viewModel)(item, source)
                        } else {
                            GarnozaAppPlayRef(viewModel)(item, item.pageUrl)
                        }
                    }
                    // Membership in favoriteIds decides both the label and the tint, so both flip
                    // when the favourites flow updates.
                    val favorite = item.id in favoriteIds
                    Choice(if (favorite) "Remove from My List" else "Add to My List", selected = favorite) {
                        GarnozaAppToggleFavoriteRef(viewModel)(item)
                    }
                    Choice("Close", onClick = close)
                }
            }
        }
        // This row appears only when there are live sources, and each is keyed by its index.
        if (liveSources.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(liveSources.size, key = IndexedKeyAccessor({ index, _ -> index }, liveSources)) {
                LiveSourceItem(liveSources, selectedLiveSource, firstSourceFocus, playFocus).invoke(this, it)
            }
        }
        // Seasons are keyed by number, so two seasons with the same number would clash.
        if (seasons.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(seasons.size, key = KeyedItemAccessor({ (it as Season).number }, seasons)) {
                SeasonItem(seasons, selectedSeason, seasonFocus, episodes, playFocus, firstEpisodeFocus).invoke(this, it)
            }
        }
        // Episodes are keyed by id and shown only for the chosen season.
        if (episodes.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(episodes.size, key = KeyedItemAccessor({ (it as Episode).id }, episodes)) {
                // When the row passes no show, the episode plays under this screen's item.
                EpisodeItem(episodes, { show: ContentItem?, episode: Episode -> viewModel.playEpisode(show ?: item, episode) },
                    item, firstEpisodeFocus, seasons, seasonFocus, playFocus).invoke(this, it)
            }
        }
    }
    // Each time a new title opens, focus moves to Play; runCatching covers a requester that is not
    // attached yet.
    LaunchedEffect(item.id) { runCatching { playFocus.requestFocus() } }
}

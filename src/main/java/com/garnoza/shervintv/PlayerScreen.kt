/*
 * Plays a PlayerRequest full screen with Media3 ExoPlayer and keeps subtitle tracks in line with
 * the setting. When the media ends, it plays the next episode if autoplay is on and one is given,
 * and otherwise stops. The player is built once per request and handed to a GarnozaPlayerView
 * through AndroidView's update. Disposal goes through PlayerScreenDisposeEffect with the view
 * model's progress saver.
 */
package com.garnoza.shervintv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** Full-screen playback of [request]; leaving saves the position and releases the player. */
@Composable
fun PlayerScreen(request: PlayerRequest, viewModel: MainViewModel) {
    val context = LocalContext.current
    val subtitles by viewModel.subtitlesEnabled.collectAsState()
    // remember(request) builds a new player for each new request, starting at resumePositionMs and
    // playing as soon as it is ready.
    val player = remember(request) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(request.source.url), request.resumePositionMs)
            prepare()
            playWhenReady = true
        }
    }
    // This reruns whenever the subtitles setting changes, disabling text tracks while it is off.
    LaunchedEffect(player, subtitles) {
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitles).build()
    }
    DisposableEffect(player) {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only the ended state is acted on; every other state change is ignored.
                if (playbackState != Player.STATE_ENDED) return
                val next = request.nextEpisode
                if (viewModel.autoplayNextEpisode.value && next != null) viewModel.playEpisode(request.item, next) else viewModel.stop()
            }
        })
        PlayerScreenDisposeEffect(GarnozaAppSaveProgressRef(viewModel), request, player)
    }
    BackHandler { viewModel.stop() }
    AndroidView(
        factory = { GarnozaPlayerView(it).apply { requestFocus() } },
        update = { it.player = player },
        modifier = Modifier.fillMaxSize(),
    )
}

/*
 * On dispose, reports the position and duration for the request through onProgress, reading both
 * before the ExoPlayer is released.
 */
package com.garnoza.shervintv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenDisposeEffect(
    private val onProgress: (PlayerRequest, Long, Long) -> Unit,
    private val request: PlayerRequest,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        onProgress(request, player.currentPosition, player.duration)
        player.release()
    }
}

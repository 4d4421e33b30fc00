/*
 * Media3 PlayerView adapted for remote controls. It stays focusable and takes focus back whenever
 * the controller hides. Key-down events from media keys and the D-pad become play, pause, seek and
 * stop calls on the attached player, and each of these shows the controller.
 */
package com.garnoza.shervintv

import android.content.Context
import android.view.KeyEvent
import androidx.media3.ui.PlayerView

internal class GarnozaPlayerView(context: Context) : PlayerView(context) {
    init {
        isFocusable = true
        isFocusableInTouchMode = true
        setControllerVisibilityListener(
            ControllerVisibilityListener { visibility ->
                if (visibility != VISIBLE) {
                    // Taking focus back keeps later key presses coming to dispatchKeyEvent, and
                    // post runs the request after the visibility change has been handled.
                    post { requestFocus() }
                }
            }
        )
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events, repeats included, trigger actions, and every key-up goes to
        // default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                // With no player attached, the ?. calls do nothing, but the key is still consumed.
                player?.play(); showController(); return true
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                player?.pause(); showController(); return true
            }

            // Left and right seek by the player's own increments instead of moving focus.
            KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_DPAD_LEFT -> {
                player?.seekBack(); showController(); return true
            }

            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                player?.seekForward(); showController(); return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                player?.let {
                    if (it.isPlaying) it.pause() else it.play()
                }
                showController(); return true
            }

            KeyEvent.KEYCODE_MEDIA_STOP -> {
                // Stop is a pause plus a rewind to 0, so the media stays loaded.
                player?.pause(); player?.seekTo(0L); showController(); return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER,
                -> {
                // If the controller is hidden, show it instead of passing the key on.
                if (!isControllerFullyVisible) {
                    showController()
                    return true
                }
            }
        }
        // Up, down, center and enter reach here only while the controller is fully visible.
        return super.dispatchKeyEvent(event)
    }
}

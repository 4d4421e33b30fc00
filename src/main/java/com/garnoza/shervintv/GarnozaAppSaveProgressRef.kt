/*
 * Exposes MainViewModel.saveProgress as a three-argument function, passing the request, position
 * and duration in milliseconds through unchanged.
 */
package com.garnoza.shervintv

internal class GarnozaAppSaveProgressRef(
    private val viewModel: MainViewModel,
) : Function3<PlayerRequest, Long, Long, Unit> {
    override fun invoke(request: PlayerRequest, positionMs: Long, durationMs: Long) {
        viewModel.saveProgress(request, positionMs, durationMs)
    }
}

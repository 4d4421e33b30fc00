package com.garnoza.shervintv

/**
 * Forwards the request and both Long values unchanged to viewModel.saveProgress.
 */
internal class GarnozaAppSaveProgressRef(
    private val viewModel: MainViewModel,
) : Function3<PlayerRequest, Long, Long, Unit> {
    override fun invoke(p1: PlayerRequest, p2: Long, p3: Long){
        viewModel.saveProgress(p1, p2, p3)
    }
}

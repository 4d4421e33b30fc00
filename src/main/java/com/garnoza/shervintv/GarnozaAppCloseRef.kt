/*
 * Exposes MainViewModel.close as a no-argument function value for callers.
 */
package com.garnoza.shervintv

internal class GarnozaAppCloseRef(
    private val viewModel: MainViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.close()
    }
}

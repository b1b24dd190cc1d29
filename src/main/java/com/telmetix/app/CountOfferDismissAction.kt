/*
 * Callable that hides the count offer by setting its shared flag to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CountOfferDismissAction(
    private val offerCount: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        offerCount.value = false
    }
}

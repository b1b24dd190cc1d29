/*
 * Clears the asset details by setting the state to null, not to an empty list.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketsScreen9Clear(
    private val assetDetailsState: MutableState<List<String>?>,
) : Function0<Unit> {
    override fun invoke() {
        assetDetailsState.value = null
    }
}

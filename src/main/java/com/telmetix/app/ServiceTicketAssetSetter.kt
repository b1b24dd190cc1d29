/*
 * Writes the picked asset id, 0 included, straight into the shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketAssetSetter(
    private val asset: MutableState<Long>,
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        asset.value = it
    }
}

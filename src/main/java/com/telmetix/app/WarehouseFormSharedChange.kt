/*
 * Boolean callback that stores each new checked value in sharedState, so anything reading that
 * state sees the change.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class WarehouseFormSharedChange(
    private val sharedState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        sharedState.value = checked
    }
}

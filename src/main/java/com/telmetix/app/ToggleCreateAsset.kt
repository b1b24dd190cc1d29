package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ToggleCreateAsset(
    private val createAsset: MutableState<Boolean>,
    private val asset: MutableState<Long>,
) : (Boolean) -> Unit {
    /**
     * Turning creation off keeps whatever existing asset is currently selected, if any.
     */
    override fun invoke(value: Boolean) {
        createAsset.value = value
        // A new asset replaces any selected existing one.
        if (value) asset.value = 0L
    }
}

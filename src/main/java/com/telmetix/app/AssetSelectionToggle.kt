/*
 * Checkbox callback that adds or removes one line id in a shared set of selected assets.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class AssetSelectionToggle(private val lineId: Long, private val selectedAssets: MutableState<Set<Long>>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selectedAssets.value = if (checked) selectedAssets.value + lineId else selectedAssets.value - lineId
    }
}

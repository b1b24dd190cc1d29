/*
 * Stores the register id chosen in the picker as the selected place id.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PlaceSelectedHandler(
    private val placeId: MutableState<Long?>
) : (Long) -> Unit {
    override fun invoke(selectedId: Long) {
        placeId.value = selectedId
    }
}

/*
 * Handler that ignores the Offset it receives; it empties the list of line offsets and resets the
 * confirmed flag to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class ClearLineHandler(
    private val lineState: MutableState<List<Offset>>,
    private val confirmedState: MutableState<Boolean>
) : Function1<Offset, Unit> {
    override fun invoke(it: Offset) {
        lineState.value = emptyList()
        confirmedState.value = false
    }
}

/*
 * Checkbox change handler that writes the new checked value straight into the shared active state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesRouteEditorActiveChange(
    private val activeDelegate: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        activeDelegate.value = p1
    }
}

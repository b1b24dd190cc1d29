/*
 * Click handler that inverts the shared showMovements flag, so successive clicks alternate its
 * value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ToggleMovementsClick(
    private val showMovements: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMovements.value = !showMovements.value
    }
}

/*
 * Setter callback that writes each value it receives into the unit id state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class UnitIdUpdate(
    private val unitId: MutableState<Long>
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        unitId.value = value
    }
}

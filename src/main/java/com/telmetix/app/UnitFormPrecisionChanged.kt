/*
 * Callback that stores a chosen digit count into the shared precision state, replacing the
 * previous value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class UnitFormPrecisionChanged(
    private val precision: MutableState<Int>,
) : Function1<Int, Unit> {
    override fun invoke(digits: Int) {
        precision.value = digits
    }
}

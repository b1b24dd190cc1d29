/*
 * Lets the user pick decimal precision and stores the chosen integer in the shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UnitFormPrecisionItem(
    private val precision: MutableState<Int>
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Choices are 0 through 6 inclusive, each labelled with its own digit.
        SimplePicker(
            "Ondalık hassasiyeti",
            (0..6).map { it to it.toString() },
            precision.value,
            { value -> precision.value = value }
        )
    }
}

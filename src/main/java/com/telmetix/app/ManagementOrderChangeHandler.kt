/*
 * Stores each received string into the shared order state, replacing the previous value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ManagementOrderChangeHandler(
    private val order: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        order.value = value
    }
}

/*
 * Text-change callback that writes the entered text into the shared last-name state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SupplierFormLastNameSetter(
    private val lastName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        lastName.value = text
    }
}

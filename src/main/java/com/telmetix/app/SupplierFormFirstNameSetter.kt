/*
 * Text-change callback that writes the entered text into the shared first-name state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SupplierFormFirstNameSetter(
    private val firstName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        firstName.value = text
    }
}
